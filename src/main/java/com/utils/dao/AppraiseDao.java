/*
 * Keeps a local SQLite table of praise entries keyed by aps_id and maps its rows to and from
 * AppraiseVo. Writes are parameterised statements run through doSQL. Reads go through doSelectObj,
 * doSelectObjs and getCount, which get a fresh AppraiseVo from createObject and fill it in doLoad.
 * insertAppraises merges a downloaded list by counting each id before choosing updateSub or
 * insert, and deleteOthers removes rows whose ids are absent from a comma list. No key is
 * declared, so duplicate aps_id rows can exist.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.AppraiseVo;

import java.util.List;

/**
 * 表扬数据库的操作对象
 * 
 */
public class AppraiseDao extends DAO {
	public static String CREATE_TEMP_APPRAISE = "alter table appraise rename to _temp_appraise";
	/**
	 * Together with CREATE, these statements allow a rebuild: rename appraise to _temp_appraise,
	 * recreate appraise, copy the rows back, then drop the temp table. The insert-select copies by
	 * column position, so the old and new layouts must line up.
	 */
	public static String DROP_TEMP_APPRAISE = "DROP TABLE IF EXISTS _temp_appraise";
	public static String INSERT_DATA = "insert into appraise select * from _temp_appraise";
	/**
	 * The doLoad case 1 indexes follow this order, with aps_id at 0 and aps_date at 12. Reordering
	 * these columns means renumbering that case.
	 */
	public static String CREATE = "create table if not exists appraise("
			+ "aps_id Integer,aps_title varchar(64),aps_content varchar(2048),"
			+ "aps_image1 varchar(256),aps_image2 varchar(256),aps_image3 varchar(256),"
			+ "aps_image4 varchar(256),aps_image5 varchar(256),aps_image6 varchar(256),"
			+ "aps_sound varchar(256),aps_sound_length Integer,user_id Integer,aps_date varchar(32))";

	public AppraiseDao(Context context) {
		super(context);
	}

	/** 创建表 */
	public void createTable() {
		this.doSQL(CREATE, new Object[0]);
	}

	// 清空表中数据
	public void clearData() {
		String sql = "delete from appraise";
		this.doSQL(sql, new Object[0]);
	}
	/** 更新没有图片和语音的表扬 */
	public void updateSub(AppraiseVo aps) {
		// The image and sound columns are not in the statement, so their stored values survive
		// this update.
		String sql = "update appraise set aps_title=?,aps_content=?,user_id=?,aps_date=?"
				+ " where aps_id=?";
		this.doSQL(sql, new Object[] { aps.aps_title, aps.aps_content, aps.user_id,
				aps.aps_date, aps.aps_id });
	}

	/** 更新表扬 */
	public void update(AppraiseVo aps) {
		String sql = "update appraise set aps_title=?,aps_content=?,aps_image1=?,"
				+ "aps_image2=?,aps_image3=?,aps_image4=?,aps_image5=?,aps_image6=?,"
				+ "aps_sound=?,aps_sound_length=?,user_id=?,aps_date=?"
				+ " where aps_id=?";
		this.doSQL(sql, new Object[] { aps.aps_title, aps.aps_content, aps.aps_image1,
				aps.aps_image2, aps.aps_image3, aps.aps_image4, aps.aps_image5,
				aps.aps_image6, aps.aps_sound, aps.aps_sound_length,
				aps.user_id, aps.aps_date, aps.aps_id });
	}

	/** 插入新的表扬 */
	public void insert(AppraiseVo aps) {
		String sql = "insert into appraise(aps_id,aps_title,aps_content,"
				+ "aps_image1,aps_image2,aps_image3,aps_image4,aps_image5,aps_image6,"
				+ "aps_sound,aps_sound_length,user_id,aps_date)"
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		this.doSQL(sql, new Object[] { aps.aps_id, aps.aps_title, aps.aps_content,
				aps.aps_image1, aps.aps_image2, aps.aps_image3, aps.aps_image4,
				aps.aps_image5, aps.aps_image6, aps.aps_sound,
				aps.aps_sound_length, aps.user_id, aps.aps_date });

	}

	/** 按ID删除一条表扬 */
	public void delete(int id) {
		String sql = "delete from appraise " + "where aps_id=?";
		this.doSQL(sql, new Object[] { id });
	}

	/** 删除不是指定的id.试用于服务器旧数据删除的更新时 */
	public void deleteOthers(String ids) {
		// Produces one bound placeholder per comma-separated id. For "4,8", the SQL ends in not
		// in(?,?) with the args "4" and "8".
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
		String sql = "delete from appraise "
				+ "where aps_id not in(" + marks + ")";
		this.doSQL(sql, args);
	}
	
	/** 删除全部. */
	public void deletes() {
		String sql = "delete from appraise ";
		this.doSQL(sql, new Object[0]);
	}

	/** 从服务器更新旧数据时,插入新的更新列表数据时用 */
	public void insertAppraises(List<DataItem> items) {
		StringBuilder sb = new StringBuilder("-1");
		for (DataItem _item : items) {
			AppraiseVo item = (AppraiseVo) _item;
			// A count of 1 updates the text fields and a count of 0 inserts the row. When
			// duplicate rows make the count 2 or more, neither branch runs.
			int count = getAppraiseCount(item.aps_id);
			if (count == 1) {
				// 更新数据
				updateSub(item);
			} else if (count == 0) {
				// 插入数据
				insert(item);
			}
			sb.append(",").append(item.aps_id);
		}

	}

	/** 通过id查询数据库中是否已存在此id */
	private int getAppraiseCount(int id) {
		String sql = "select count(*) count from appraise where aps_id=?";
		return this.getCount(sql, new String[] { String.valueOf(id) });
	}

	/** 根据id，查询出一个表扬 */
	public AppraiseVo getAppraise(int id) {
		String sql = "select * from appraise where aps_id =?";
		// Flag 1 selects the doLoad branch that reads every column of select *.
		return (AppraiseVo) this.doSelectObj(sql, new String[] { String.valueOf(id) }, 1);
	}

	/**
	 * 查询多个表扬
	 * 
	 */
	public List<DataItem> getAppraises(int index,
			int pageSize) {
		// index is passed straight through as the row offset. With index 0 and pageSize 15, the
		// query returns the 15 rows with the highest aps_id.
		String sql = "select * from appraise order by aps_id desc "
				+ "limit ?," + "? ";
		return this.doSelectObjs(sql, new String[] { String.valueOf(index),
				String.valueOf(pageSize) }, 1);
	}

	@Override
	protected DataItem createObject() {
		return new AppraiseVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {

		AppraiseVo item = (AppraiseVo) obj;
		// An unknown flag leaves the object unchanged.
		switch (flag) {
		case 1:
			// 所有属性
			item.aps_id = rs.getInt(0);
			item.aps_title = rs.getString(1);
			item.aps_content = rs.getString(2);
			item.aps_image1 = rs.getString(3);
			item.aps_image2 = rs.getString(4);
			item.aps_image3 = rs.getString(5);
			item.aps_image4 = rs.getString(6);
			item.aps_image5 = rs.getString(7);
			item.aps_image6 = rs.getString(8);
			item.aps_sound = rs.getString(9);
			item.aps_sound_length = rs.getInt(10);
			item.user_id = rs.getInt(11);
			item.aps_date = rs.getString(12);
			break;
		// This case expects five result columns: id, title, content, user_id and date. Against
		// select *, index 3 would be aps_image1, not user_id.
		case 2:
			// 取title,content.userid,date 即首页列表中需要显示的数据
			item.aps_id = rs.getInt(0);
			item.aps_title = rs.getString(1);
			item.aps_content = rs.getString(2);
			item.user_id = rs.getInt(3);
			item.aps_date = rs.getString(4);
			break;
		}
	}

}
