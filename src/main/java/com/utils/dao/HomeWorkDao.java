/*
 * Caches homework assignments in the local home_work table and maps rows to HomeWorkVo objects.
 * Inserts are deduplicated on hw_id by counting existing rows first, because the table has no key
 * on that column. doLoad ignores its flag and always reads thirteen columns by position, so every
 * query here uses select * and depends on CREATE's column order.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.HomeWorkVo;

import java.util.List;

public class HomeWorkDao extends DAO {
	/**
	 * 临时表相关的sql语句
	 */
	public static String CREATE_TEMP_HOMEWORK = "alter table home_work rename to _temp_home_work";
	public static String DROP_TEMP_HOMEWORK = "DROP TABLE IF EXISTS _temp_home_work";
	/**
	 * This copies rows by position with select *, so the old and new home_work tables must match
	 * in column count and order.
	 */
	public static String INSERT_DATA = "insert into home_work select * from _temp_home_work";
	
	/**
	 * 创建表的sql语句
	 */
	public static String CREATE = "create table if not exists home_work(" +
			"hw_id integer," +
			"hw_title varchar(256)," +
			"hw_content varchar(2048), " +
			"hw_image1 varchar(256)," +
			"hw_image2 varchar(256)," +
			"hw_image3 varchar(256)," +
			"hw_image4 varchar(256), " +
			"hw_sound varchar(256)," +
			"hw_sound_length integer," +
			"hw_times varchar(256)," +
			"hw_user_id integer," +
			"hw_class_id integer,create_date char(20)" +
			")";

	public HomeWorkDao(Context context) {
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
		doSQL("delete from home_work", new Object[0]);
	}

	/**
	 * 插入数据，已存在相同hw_id时不插入
	 */
	public void insert(HomeWorkVo item) {
		// Counting before inserting is what keeps hw_id unique. The table has no key, so a plain
		// insert would add a second row for an id that is already stored.
		int count = getCount("select count(*) count from home_work where hw_id=?"
				,new String[]{String.valueOf(item.hw_id)});
		
		if (count <= 0) {
			String sql = "insert into home_work(hw_id, hw_title ,hw_content , hw_image1 ,hw_image2" +
						 " ,hw_image3 ,hw_image4 , hw_sound ,hw_sound_length ,hw_times ,hw_user_id ," +
						 "hw_class_id ,create_date) " +
						 "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			doSQL(sql, new Object[] { item.hw_id,item.hw_title,item.hw_content,item.hw_image1 ,item.hw_image2,
					                  item.hw_image3,item.hw_image4 , item.hw_sound,item.hw_sound_length,item.hw_times,item.hw_user_id ,
					                   item.hw_class_id, item.create_date});
		}
	}

	
	
	/**
	 * 删除所有数据
	 */
	public void deletes() {
		String sql = "delete from home_work  ";
		doSQL(sql, new Object[0]);
	}

	public void inserts(List<DataItem> items) {
		for (DataItem item : items) {
			HomeWorkVo hw = (HomeWorkVo) item;
			// insert repeats this same count. A new item therefore costs two count queries and one
			// insert, while an item that is already stored costs only this first count.
			int count = homeworkCount(hw.hw_id);
			if (count <= 0)
				insert((HomeWorkVo) item);
		}
	}

	/**
	 * 返回指定id的作业数量
	 */
	public int homeworkCount(int hw_id) {
		String sql = "select count(*) count from home_work where hw_id=?";
		return getCount(sql, new String[] { String.valueOf(hw_id) });
	}
	
	public HomeWorkVo getHomework(int hwId) {
		String sql = "select * from home_work where hw_id = ?";
		return (HomeWorkVo) doSelectObj(sql, new String[]{String.valueOf(hwId)}, 1);
	}

	/**
	 * 得到一页数据，classId为-1时不按班级筛选
	 */
	public List<DataItem> getHomeworks(int classId, int start, int count) {
		List<DataItem> list;
		// A classId of -1 means all classes. Otherwise rows are filtered on hw_class_id. The limit
		// takes offset then count, so start 0 and count 20 returns the 20 highest hw_id values.
		if (classId == -1) {
			String sql = "select * from home_work order by hw_id desc limit ?, ?";
			list = doSelectObjs(sql, new String[]{String.valueOf(start), String.valueOf(count)}, 1);
		} else {
			String sql = "select * from home_work where hw_class_id=? order by hw_id desc limit ?, ?";
			list = doSelectObjs(sql, new String[]{String.valueOf(classId), String.valueOf(start), String.valueOf(count)}, 1);
		}
		
		return list;
	}

	@Override
	protected DataItem createObject() {
		return new HomeWorkVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag)
			throws SQLException {
		HomeWorkVo item = (HomeWorkVo) obj;
		// The flag is never checked. A query returning fewer than thirteen columns, or columns in
		// another order, would load the wrong fields or throw.
		item.hw_id=rs.getInt(0);
		item.hw_title=rs.getString(1);
		item.hw_content=rs.getString(2);
		item.hw_image1=rs.getString(3);
		item.hw_image2=rs.getString(4);
		item.hw_image3=rs.getString(5);
		item.hw_image4=rs.getString(6);
		item.hw_sound=rs.getString(7);
		item.hw_sound_length=rs.getInt(8);
		item.hw_times=rs.getString(9);
		item.hw_user_id=rs.getInt(10);
		item.hw_class_id=rs.getInt(11);
		item.create_date = rs.getString(12);
	}

}
