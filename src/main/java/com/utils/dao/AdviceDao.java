/*
 * Keeps a local SQLite table of notices keyed by adv_id and maps its rows to and from AdviceVo.
 * Writes go through doSQL with bound arguments. Reads go through doSelectObj, doSelectObjs and
 * getCount, which get a fresh AdviceVo from createObject and fill it in doLoad. insertAdvices
 * merges a server list by counting each id and then choosing updateSub or insert, and deleteOthers
 * prunes rows whose ids are missing from a comma list. The table declares no key, so nothing in
 * SQL stops two rows sharing an adv_id.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.AdviceVo;

import java.util.List;

/**
 * 通知数据库的操作对象
 * 
 */
public class AdviceDao extends DAO {
	/**
	 * With CREATE, these statements let the table be rebuilt: rename the old table to
	 * _temp_advice, create advice anew, copy the rows back with INSERT_DATA, then drop the temp
	 * table. The copy uses select *, which matches columns by position, so both tables need the
	 * same column count and order.
	 */
	public static String CREATE_TEMP_ADVICE = "alter table advice rename to _temp_advice";
	public static String DROP_TEMP_ADVICE = "DROP TABLE IF EXISTS _temp_advice";
	public static String INSERT_DATA = "insert into advice select * from _temp_advice";
	/**
	 * The column order here fixes the cursor indexes in doLoad case 1, from adv_id at 0 to
	 * adv_date at 12. Adding or moving a column shifts every index after it.
	 */
	public static String CREATE = "create table if not exists advice("
			+ "adv_id Integer,adv_title varchar(64),adv_content varchar(2048),"
			+ "adv_image1 varchar(256),adv_image2 varchar(256),adv_image3 varchar(256),"
			+ "adv_image4 varchar(256),adv_image5 varchar(256),adv_image6 varchar(256),"
			+ "adv_sound varchar(256),adv_sound_length Integer,user_id Integer,adv_date varchar(32))";

	public AdviceDao(Context context) {
		super(context);
	}

	/** 创建表 */
	public void createTable() {
		this.doSQL(CREATE, new Object[0]);
	}

	// 清空表中数据
	public void clearData() {
		String sql = "delete from advice";
		this.doSQL(sql, new Object[0]);
	}
	/** 更新没有图片和语音的通知 */
	public void updateSub(AdviceVo adv) {
		// Only title, content, user and date are written, so the image and sound columns keep
		// whatever they already hold.
		String sql = "update advice set adv_title=?,adv_content=?,user_id=?,adv_date=?"
				+ " where adv_id=?";
		this.doSQL(sql, new Object[] { adv.adv_title, adv.adv_content, adv.user_id,
				adv.adv_date, adv.adv_id });
	}

	/** 更新通知 */
	public void update(AdviceVo adv) {
		String sql = "update advice set adv_title=?,adv_content=?,adv_image1=?,"
				+ "adv_image2=?,adv_image3=?,adv_image4=?,adv_image5=?,adv_image6=?,"
				+ "adv_sound=?,adv_sound_length=?,user_id=?,adv_date=?"
				+ " where adv_id=?";
		this.doSQL(sql, new Object[] { adv.adv_title, adv.adv_content, adv.adv_image1,
				adv.adv_image2, adv.adv_image3, adv.adv_image4, adv.adv_image5,
				adv.adv_image6, adv.adv_sound, adv.adv_sound_length,
				adv.user_id, adv.adv_date, adv.adv_id });
	}

	/** 插入新的通知 */
	public void insert(AdviceVo adv) {
		String sql = "insert into advice(adv_id,adv_title,adv_content,"
				+ "adv_image1,adv_image2,adv_image3,adv_image4,adv_image5,adv_image6,"
				+ "adv_sound,adv_sound_length,user_id,adv_date)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		this.doSQL(sql, new Object[] { adv.adv_id, adv.adv_title, adv.adv_content,
				adv.adv_image1, adv.adv_image2, adv.adv_image3, adv.adv_image4,
				adv.adv_image5, adv.adv_image6, adv.adv_sound,
				adv.adv_sound_length, adv.user_id, adv.adv_date });
	}

	/** 按ID删除一条通知 */
	public void delete(int id) {
		String sql = "delete from advice " + "where adv_id=?";
		this.doSQL(sql, new Object[] { id });
	}

	/** 删除不是指定的id.试用于服务器旧数据删除的更新 */
	public void deleteOthers(String ids) {
		// Builds one placeholder per id so the values are bound rather than spliced into the SQL.
		// For "3, 7,9", marks becomes "?,?,?" and args become "3", "7" and "9" after trimming.
		String[] parts = ids.split(",");
		StringBuilder marks = new StringBuilder();
		Object[] args = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				marks.append(',');
			}
			marks.append('?');
			args[i] = parts[i].trim();
		}
		String sql = "delete from advice "
				+ "where adv_id not in(" + marks + ")";
		this.doSQL(sql, args);
	}
	
	/** 删除全部. */
	public void deletes() {
		String sql = "delete from advice ";
		this.doSQL(sql, new Object[0]);
	}
	
	/** 从服务器更新旧数据时,插入新的更新列表数据时用 */
	public void insertAdvices(List<DataItem> items) {
		StringBuilder sb = new StringBuilder("-1");
		for (DataItem _item : items) {
			AdviceVo item = (AdviceVo) _item;
			// A count of 1 refreshes the text fields and a count of 0 inserts the whole row. Any
			// other count, such as duplicate rows for one id, leaves the item untouched.
			int count = getAdviceCount(item.adv_id);
			if (count == 1) {
				// 更新数据
				updateSub(item);
			} else if (count == 0) {
				// 插入数据
				insert(item);
			}
			sb.append(",").append(item.adv_id);
		}

	}

	/** 通过id查询数据库中是否已存在此id */
	private int getAdviceCount(int id) {
		String sql = "select count(*) count from advice where adv_id=?";
		return this.getCount(sql, new String[] { String.valueOf(id) });
	}

	/** 根据id，查询出一个通知 */
	public AdviceVo getAdvice(int id) {
		String sql = "select * from advice where adv_id =?";
		// Flag 1 makes doLoad read all thirteen columns in select * order.
		return (AdviceVo) this.doSelectObj(sql, new String[] { String.valueOf(id) }, 1);
	}

	/**
	 * 查询多个通知
	 * 
	 */
	public List<DataItem> getAdvices( int index,
			int pageSize) {
		// index is a row offset, not a page number. With index 20 and pageSize 10, the query
		// returns the 21st to 30th rows, counted from the highest adv_id down.
		String sql = "select * from advice order by adv_id desc "
				+ "limit ?," + "? ";
		return this.doSelectObjs(sql, new String[] { String.valueOf(index),
				String.valueOf(pageSize) }, 1);
	}

	@Override
	protected DataItem createObject() {
		return new AdviceVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {

		AdviceVo item = (AdviceVo) obj;
		// A flag other than 1 or 2 leaves the object unchanged.
		switch (flag) {
		case 1:
			// 所有属性
			item.adv_id = rs.getInt(0);
			item.adv_title = rs.getString(1);
			item.adv_content = rs.getString(2);
			item.adv_image1 = rs.getString(3);
			item.adv_image2 = rs.getString(4);
			item.adv_image3 = rs.getString(5);
			item.adv_image4 = rs.getString(6);
			item.adv_image5 = rs.getString(7);
			item.adv_image6 = rs.getString(8);
			item.adv_sound = rs.getString(9);
			item.adv_sound_length = rs.getInt(10);
			item.user_id = rs.getInt(11);
			item.adv_date = rs.getString(12);
			break;
		// This case expects exactly six result columns: id, title, content, image1, user_id and
		// date. Run against select *, it would read adv_image2 into user_id.
		case 2:
			// 取title,content.image1,userid,date 即首页列表中需要显示的数据
			item.adv_id = rs.getInt(0);
			item.adv_title = rs.getString(1);
			item.adv_content = rs.getString(2);
			item.adv_image1 = rs.getString(3);
			item.user_id = rs.getInt(4);
			item.adv_date = rs.getString(5);
			break;
		}
	}

}
