/*
 * Stores help and question chat messages in a local chat_help table as ChatHelpVo. Unlike the
 * class and friend tables, it has an extra chat_type column, and its paging applies no class or
 * user filter. Only inserts checks chat_id before writing, so it is the path that keeps one row
 * per message. doLoad maps nine columns by position and ignores its flag.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.ChatHelpVo;
import com.utils.vo.DataItem;

import java.util.List;

/**
 * 聊天--求助答疑表
 * 
 */
public class ChatHelpDao extends DAO {
	// 表结构相关的语句

	public static String CREATE_TEMP_CHAT_HELP = "alter table chat_help rename to _temp_chat_help";
	/**
	 * With CREATE, these statements rebuild chat_help through _temp_chat_help. The insert-select
	 * copies by column position.
	 */
	public static String DROP_TEMP_CHAT_HELP = "DROP TABLE IF EXISTS _temp_chat_help";
	public static String INSERT_DATA = "insert into chat_help select * from _temp_chat_help";
	public static String CREATE = "create table if not exists chat_help(chat_id integer,chat_content varchar(2048),"
			+ "sound_length integer,chat_content_type integer,chat_type integer,dest_id integer,from_user_id integer,class_name varchar(64),"
			+ "chat_date char(20))";

	public ChatHelpDao(Context context) {
		super(context);
	}

	/** 创建表 */
	public void createTable() {
		this.doSQL(CREATE, new Object[0]);
	}

	public void clearData() {
		String sql = "delete from chat_help";
		this.doSQL(sql, new Object[0]);
	}

	/** 直接插入，不检查是否已存在 */
	public void insert(ChatHelpVo item) {

			// Calling this directly twice with the same chat_id stores two rows.
			String sql = "insert into chat_help"
					+ "(chat_id,chat_content,sound_length,chat_content_type,chat_type,dest_id,"
					+ "from_user_id,class_name,chat_date)"
					+ " values(?,?,?,?,?,?,?,?,?)";
			this.doSQL(sql, new Object[] { item.chat_id, item.chat_content, item.sound_length,
					item.chat_content_type, item.chat_type, item.dest_id,item.from_user_id,
					item.class_name, item.chat_date });

	}

	/** 删除全部. */
	public void deletes() {
		String sql = "delete from chat_help  ";

		this.doSQL(sql, new Object[0]);
	}

	public void inserts(List<DataItem> items) {
		for (DataItem _item : items) {
			ChatHelpVo item = (ChatHelpVo) _item;
			// 查询chat_id是否存在
			if (chatCount(item.chat_id) <= 0) {
				// 查不出数据，需要插入
				insert((ChatHelpVo) _item);
			}
		}
	}

	/** 查询是否存在相同的chatid号 */
	public int chatCount(int chat_id) {
		String sql = "select count(*) count from chat_help where chat_id=?";
		return this.getCount(sql, new String[] { String.valueOf(chat_id) });
	}

	/** 查询某条消息 */
	public ChatHelpVo getChat(int chat_id) {
		String sql = "select * from chat_help where chat_id=?";
		return (ChatHelpVo) this.doSelectObj(sql, new String[] { String.valueOf(chat_id) }, 1);
	}

/** 查询出count条信息 chat_id为-1时，返回最新的count条记录 */

	public List<DataItem> getChats(int chat_id,int count) {
		List<DataItem> items;
		// -1 returns the newest count rows of the whole table. Otherwise the query returns rows
		// older than chat_id. For example, chat_id 30 with count 10 gives up to 10 messages with
		// ids below 30, newest first.
		if (chat_id == -1) {
			// 返回最新的count条记录
			String sql = "select * from chat_help  order by chat_id desc limit 0, ?";
			items = this.doSelectObjs(sql, new String[] {String.valueOf(count)}, 1);
		} else {
			String sql = "select * from chat_help where chat_id<? order by chat_id desc limit 0, ?";
			items = this.doSelectObjs(sql, new String[] {String.valueOf(chat_id),String.valueOf(count)}, 1);
		}
		return items;
	}

	@Override
	protected DataItem createObject() {
		return new ChatHelpVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		ChatHelpVo item = (ChatHelpVo) obj;
		// chat_type sits at index 4, so dest_id, from_user_id, class_name and chat_date are each
		// one index later than in the class and friend tables.
		item.chat_id = rs.getInt(0);
		item.chat_content = rs.getString(1);
		item.sound_length = rs.getInt(2);
		item.chat_content_type = rs.getInt(3);
		item.chat_type = rs.getInt(4);
		item.dest_id = rs.getInt(5);
		item.from_user_id = rs.getInt(6);
		item.class_name = rs.getString(7);
		item.chat_date = rs.getString(8);
	}

}
