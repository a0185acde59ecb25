/*
 * Stores one-to-one chat messages in a local chat_friend table as ChatFriendVo rows. A
 * conversation between two users is every row where one of them is the sender and the other the
 * recipient. insert skips chat_ids found by findId, and inserts also filters through chatCount.
 * getChats pages such a conversation backward by chat_id, and doLoad maps the eight columns by
 * position whatever flag it gets.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.ChatFriendVo;
import com.utils.vo.DataItem;

import java.util.List;

/**
 * 聊天--好友通信表
 * 
 */
public class ChatFriendDao extends DAO {
	// 表结构相关的语句

	public static String CREATE_TEMP_CHAT_FRIEND = "alter table chat_friend rename to _temp_chat_friend";
	/**
	 * With CREATE, these statements rebuild chat_friend through _temp_chat_friend. The select *
	 * copy matches columns by position.
	 */
	public static String DROP_TEMP_CHAT_FRIEND = "DROP TABLE IF EXISTS _temp_chat_friend";
	public static String INSERT_DATA = "insert into chat_friend select * from _temp_chat_friend";
	public static String CREATE = "create table if not exists chat_friend(chat_id integer,chat_content varchar(2048),"
			+ "sound_length integer,chat_content_type integer,dest_id integer,from_user_id integer,class_name varchar(64),"
			+ "chat_date char(20))";

	public ChatFriendDao(Context context) {
		super(context);
	}

	/** 创建表 */
	public void createTable() {
		this.doSQL(CREATE, new Object[0]);
	}

	public void clearData() {
		String sql = "delete from chat_friend";
		this.doSQL(sql, new Object[0]);
	}

	public void insert(ChatFriendVo item) {
		// 如果未找到此id，则存入
		if (!this.findId(item.chat_id)) {
			String sql = "insert into chat_friend"
					+ "(chat_id,chat_content,sound_length,chat_content_type,dest_id,"
					+ "from_user_id,class_name,chat_date)"
					+ " values(?,?,?,?,?,?,?,?)";
			this.doSQL(sql, new Object[] { item.chat_id, item.chat_content, item.sound_length,
					item.chat_content_type, item.dest_id, item.from_user_id,
					item.class_name, item.chat_date });
		}

	}

	/** 删除全部. */
	public void deletes() {
		String sql = "delete from chat_friend  ";

		this.doSQL(sql, new Object[0]);
	}

	/** 删除与某好友之间的全部消息. */
	public void deletesByFriend(int friend_id) {
		// Deletes every row where friend_id is either the recipient or the sender, whoever the
		// other party is.
		String sql = "delete from chat_friend where dest_id=? or from_user_id=? ";

		this.doSQL(sql, new Object[] { friend_id, friend_id });
	}

	public void inserts(List<DataItem> items) {
		for (DataItem _item : items) {
			ChatFriendVo item = (ChatFriendVo) _item;
			// 查询chat_id是否存在
			if (chatCount(item.chat_id) <= 0) {
				// 查不出数据，需要插入
				insert((ChatFriendVo) _item);
			}
		}
	}

	/** 查询是否存在相同的chatid号 */
	public int chatCount(int chat_id) {
		String sql = "select count(*) count from chat_friend where chat_id=?";
		return this.getCount(sql, new String[] { String.valueOf(chat_id) });
	}

	/** 查询是否存在此消息 */
	public boolean findId(int chat_id) {
		String sql = "select chat_id from chat_friend where chat_id=?";
		return this.doSelect(sql, new String[] { String.valueOf(chat_id) });
	}

	/** 查询某一chat_id 的详细信息 */
	public ChatFriendVo getChat(int chat_id) {
		String sql = "select * from chat_friend where chat_id=?";
		return (ChatFriendVo) this.doSelectObj(sql, new String[] { String.valueOf(chat_id) }, 1);
	}

	/** 根据当前用户id、好友id及chat_id 查询chat_id之前的count条记录 chat_id为-1时，返回最新的count条记录 */

	public List<DataItem> getChats(int my_id, int friend_id, int chat_id,
			int count) {
		List<DataItem> items;

		// -1 returns the newest count messages, and any other value pages to messages older than
		// that chat_id.
		if (chat_id == -1) {
			// 返回最新的count条记录
			String sql = "select * from chat_Friend where (dest_id=? and from_user_id=?) or (dest_id=? and from_user_id=?)"
					+ "order by chat_id desc limit 0, ?";
			items = this.doSelectObjs(sql, new String[] {String.valueOf(friend_id),
					String.valueOf(my_id), String.valueOf(my_id),
					String.valueOf(friend_id), String.valueOf(count) }, 1);
		} else {
			// The outer parentheses make chat_id<? apply to both direction tests, since AND binds
			// tighter than OR. With my_id 1, friend_id 2, chat_id 50 and count 10, the query
			// returns up to 10 messages between users 1 and 2 with ids below 50, newest first.
			String sql = "select * from chat_Friend where ( (dest_id=? and from_user_id=?) or (dest_id=? and from_user_id=?)) and chat_id<? "
					+ "order by chat_id desc limit 0, ?";
			items = this.doSelectObjs(sql, new String[] { String.valueOf(friend_id),
					String.valueOf(my_id), String.valueOf(my_id),
					String.valueOf(friend_id), String.valueOf(chat_id),String.valueOf(count)}, 1);

		}

		return items;
	}

	@Override
	protected DataItem createObject() {
		return new ChatFriendVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		ChatFriendVo item = (ChatFriendVo) obj;
		// These indexes follow the CREATE order, with dest_id at 4 and from_user_id at 5.
		item.chat_id = rs.getInt(0);
		item.chat_content = rs.getString(1);
		item.sound_length = rs.getInt(2);
		item.chat_content_type = rs.getInt(3);
		item.dest_id = rs.getInt(4);
		item.from_user_id = rs.getInt(5);
		item.class_name = rs.getString(6);
		item.chat_date = rs.getString(7);
	}

}
