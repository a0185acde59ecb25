/*
 * Stores class group chat messages in a local chat_class table and returns them as ChatClassVo.
 * insert itself skips a chat_id that findId already sees, and inserts filters through chatCount
 * first, so each new message in a batch costs two lookups. getChats pages backward through one
 * class's messages by descending chat_id. doLoad reads the eight columns in CREATE order and
 * ignores its flag.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.ChatClassVo;
import com.utils.vo.DataItem;

import java.util.List;

/**
 * 聊天--班级通信表
 * 
 */
public class ChatClassDao extends DAO {
	// 表结构相关的语句

	public static String CREATE_TEMP_CHAT_CLASS = "alter table chat_class rename to _temp_chat_class";
	/**
	 * With CREATE, the rename, copy and drop statements let chat_class be rebuilt through
	 * _temp_chat_class. The copy uses select *, so it relies on matching column positions.
	 */
	public static String DROP_TEMP_CHAT_CLASS = "DROP TABLE IF EXISTS _temp_chat_class";
	public static String INSERT_DATA = "insert into chat_class select * from _temp_chat_class";
	public static String CREATE = "create table if not exists chat_class(chat_id integer,chat_content varchar(2048),"
			+ "sound_length integer,chat_content_type integer,class_id integer,from_user_id integer,class_name varchar(64),"
			+ "chat_date char(20))";

	public ChatClassDao(Context context) {
		super(context);
	}

	/** 创建表 */
	public void createTable() {
		this.doSQL(CREATE, new Object[0]);
	}

	public void clearData() {
		String sql = "delete from chat_class";
		this.doSQL(sql, new Object[0]);
	}

	/** 不存在此消息时新增 */
	public void insert(ChatClassVo item) {
		// A chat_id already present is skipped silently, so receiving a message twice does not add
		// a second row.
		if (!this.findId(item.chat_id)) {
			String sql = "insert into chat_class"
					+ "(chat_id,chat_content,sound_length,chat_content_type,class_id,"
					+ "from_user_id,class_name,chat_date)"
					+ " values(?,?,?,?,?,?,?,?)";

			this.doSQL(sql, new Object[] { item.chat_id, item.chat_content, item.sound_length,
					item.chat_content_type, item.class_id, item.from_user_id,
					item.class_name, item.chat_date });
		}

	}

	/** 查询是否存在此消息 */
	public boolean findId(int chat_id) {
		String sql = "select chat_id from chat_class where chat_id=?";
		return this.doSelect(sql, new String[] { String.valueOf(chat_id) });
	}

	/** 删除全部. */
	public void deletes() {
		String sql = "delete from chat_class  ";

		this.doSQL(sql, new Object[0]);
	}
	/** 删除某班级的全部消息. */
	public void deletesByClass(int class_id) {
		String sql = "delete from chat_class where class_id=? ";

		this.doSQL(sql, new Object[] { class_id });
	}

	public void inserts(List<DataItem> items) {
		for (DataItem _item : items) {
			ChatClassVo item = (ChatClassVo) _item;
			// Only a count of zero reaches insert, which then repeats the existence check through
			// findId.
			if (chatCount(item.chat_id) <= 0) {
				// 查不出数据，需要插入
				insert((ChatClassVo) _item);
			}
		}
	}

	/** 查询是否存在相同的chatid号 */
	public int chatCount(int chat_id) {
		String sql = "select count(*) count from chat_class where chat_id=?";
		return this.getCount(sql, new String[] { String.valueOf(chat_id) });
	}

	public ChatClassVo getChat(int chat_id) {
		String sql = "select * from chat_class where chat_id=?";
		return (ChatClassVo) this.doSelectObj(sql, new String[] { String.valueOf(chat_id) }, 1);
	}

	/** 根据班级id及chat_id 查询chat_id之前的count条记录 chat_id为-1时，返回最新的count条记录 */

	public List<DataItem> getChats(int class_id, int chat_id, int count) {
		List<DataItem> items;
		// -1 asks for the newest page, and any other value is an exclusive upper bound. For
		// example, class 5 with chat_id 100 and count 20 returns up to 20 of that class's messages
		// with ids below 100, newest first. Passing the smallest id of one page therefore fetches
		// the next older page.
		if (chat_id == -1) {
			// 返回最新的count条记录
			String sql = "select * from chat_class where class_id=? order by chat_id desc limit 0,?";
			items = this.doSelectObjs(sql,
					new String[] { String.valueOf(class_id), String.valueOf(count) }, 1);
		} else {
			String sql = "select * from chat_class where class_id=? and chat_id<? order by chat_id desc limit 0, ?";
			items = this.doSelectObjs(sql,
				new String[] { String.valueOf(class_id), String.valueOf(chat_id),
				String.valueOf(count) }, 1);
		}
		return items;
	}

	@Override
	protected DataItem createObject() {
		return new ChatClassVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		ChatClassVo item = (ChatClassVo) obj;
		// These indexes must follow the CREATE column order, from chat_id at 0 to chat_date at 7.
		item.chat_id = rs.getInt(0);
		item.chat_content = rs.getString(1);
		item.sound_length = rs.getInt(2);
		item.chat_content_type = rs.getInt(3);
		item.class_id = rs.getInt(4);
		item.from_user_id = rs.getInt(5);
		item.class_name = rs.getString(6);
		item.chat_date = rs.getString(7);
	}

}
