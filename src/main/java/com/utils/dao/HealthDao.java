/*
 * Stores health records in the local health table and maps them to HealthVo objects through the
 * DAO base class. Writes bind their values through doSQL. getHealths selects the five columns in
 * CREATE order with flag 1, the only case that doLoad fills.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.HealthVo;

import java.util.List;

public class HealthDao extends DAO {

	/**
	 * 临时表相关的sql语句
	 */
	public static String CREATE_TEMP_HEALTH = "alter table health rename to _temp_health";
	public static String DROP_TEMP_HEALTH = "DROP TABLE IF EXISTS _temp_health";
	/**
	 * This copies rows by position with select *, so the renamed and the new health tables need
	 * the same columns in the same order.
	 */
	public static String INSERT_DATA = "insert into health select * from _temp_health";

	/**
	 * 创建表的sql语句
	 */
	public static String CREATE = "create table if not exists health("
			+ "h_id integer,"
			+ "h_title varchar(256),"
			+ "h_url varchar(256),"
			+ "user_id integer,"
			+ "h_date varchar(32) "
			+ ")";

	public HealthDao(Context context) {
		super(context);
	}

	/**
	 * 创建表
	 */
	public void createTable() {
		doSQL(CREATE, new Object[0]);
	}

	/**
	 * 清空表
	 */
	public void clearData() {
		doSQL("delete from health", new Object[0]);
	}

	/**
	 * 插入数据
	 */
	public void insert(HealthVo item) {
		// No existence check is made and h_id is not a key, so inserting an id that is already
		// stored adds a duplicate row.
		String sql = "insert into health(h_id,h_title,h_url,user_id" +
				     ",h_date) values(?,?,?,?,?)";
		doSQL(sql, new Object[] { item.h_id, item.h_title, item.h_url, item.user_id,
			item.h_date });
	}

	/**
	 * 删除指定id的数据
	 */
	public void delete(int hid) {
		String sql = "delete from health where h_id=?";
		doSQL(sql, new Object[] { hid });
	}
	
	/**
	 * 删除所有数据
	 */
	public void deletes() {
		String sql = "delete from health ";
		doSQL(sql, new Object[0]);
	}

	/**
	 * Each element is cast to HealthVo, so a foreign DataItem subtype throws partway through,
	 * after the earlier rows were already inserted.
	 */
	public void inserts(List<DataItem> items) {
		for (DataItem item : items) {
			HealthVo temp = (HealthVo) item;
			insert(temp);
		}
	}

	/**
	 * 返回指定id的健康记录数量
	 */
	private int getHealthVoCount(int h_id) {
		String sql = "select count(*) count from health where h_id=?";
		return getCount(sql, new String[] { String.valueOf(h_id) });
	}

	/**
	 * 得到一页数据
	 */
	public List<DataItem> getHealths(int start, int count) {
		   // The limit takes offset then count. With start 10 and count 5, this returns the 11th
		   // to 15th records by descending h_id.
		   String sql = "select h_id,h_title,h_url,user_id,h_date " +
		   		 "from health order by h_id desc limit ?,?";
    	     List<DataItem> list = doSelectObjs(sql, new String[] { String.valueOf(start), String.valueOf(count) }, 1);
		return list;
	}

	@Override
	protected DataItem createObject() {
		return new HealthVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag)
			throws SQLException {
		HealthVo item = (HealthVo) obj;
		switch (flag) {
		case 1:
			// Indices follow the select list in getHealths. Any flag other than 1 leaves the
			// object unfilled.
			item.h_id=rs.getInt(0);
			item.h_title=rs.getString(1);
			item.h_url=rs.getString(2);
			item.user_id=rs.getInt(3);
			item.h_date=rs.getString(4);
			break;
		default:
			break;
		}
	}

}
