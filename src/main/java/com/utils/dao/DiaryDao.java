/*
 * Stores diary entries in the local SQLite table diray and maps its rows to DiaryVo objects.
 * Writes build parameterised SQL for doSQL from the DAO base class. Reads pass a query and a flag
 * of 1 to doSelectObj or doSelectObjs, and doLoad fills each DiaryVo by column position. The
 * column order in CREATE, insert and every select * query must therefore stay aligned.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.DiaryVo;

import java.util.List;

public class DiaryDao extends DAO {

	/**
	 * 临时表相关的sql语句
	 */
	public static String CREATE_TEMP_DIRAY = "alter table diray rename to _temp_diray";
	public static String DROP_TEMP_DIRAY = "DROP TABLE IF EXISTS _temp_diray";
	/**
	 * INSERT_DATA copies rows by position with select *, so it only works when the renamed table
	 * and the new diray have the same number of columns in the same order.
	 */
	public static String INSERT_DATA = "insert into diray select * from _temp_diray";

	/**
	 * 创建表的sql语句
	 */
	public static String CREATE = "create table if not exists diray("
			+ "dr_id Integer,"
			+ "dr_title varchar(64),"
			+ "dr_content varchar(2048),"
			+ "dr_image1 varchar(256),"
			+ "dr_image2 varchar(256),"
			+ "dr_image3 varchar(256),"
			+ "dr_image4 varchar(256),"
			+ "dr_image5 varchar(256),"
			+ "dr_image6 varchar(256),"
			+ "dr_sound varchar(256),"
			+ "dr_sound_length Integer,"
			+ "user_id Integer,"
			+ "dr_date varchar(32)"
			+ ")";

	public DiaryDao(Context context) {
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
		doSQL("delete from diray", new Object[0]);
	}

	/**
	 * 更新
	 */
	public void updateSub(DiaryVo item) {
		// Only title, content, user and date change here; the six image columns and both sound
		// columns keep their stored values. A dr_id with no matching row updates nothing.
		String sql = "update diray set dr_title=?,dr_content=?," +
				     "user_id=?,dr_date=? where dr_id=?";
		doSQL(sql, new Object[] { item.dr_title, item.dr_content,
				item.user_id, item.dr_date, item.dr_id });
	}
	
	
	/**
	 * 更新
	 */
	public void update(DiaryVo item) {
		String sql = "update diray set dr_title=?,dr_content=?," +
				     "dr_image1=?,dr_image2=?,dr_image3=?,dr_image4=?,dr_image5=?,dr_image6=?,"
				+ "dr_sound=?,dr_sound_length=?,"
				+ "user_id=?,dr_date=? where dr_id=?";
		doSQL(sql, new Object[] { item.dr_title, item.dr_content,
				item.dr_image1,item.dr_image2,item.dr_image3,item.dr_image4,item.dr_image5,item.dr_image6,
				item.dr_sound,item.dr_sound_length,
				item.user_id, item.dr_date, item.dr_id });
	}

	
	/**
	 * 插入数据
	 */
	public void insert(DiaryVo item) {
		// No existence check is made and dr_id has no key or unique constraint in CREATE, so
		// inserting an id that is already stored adds a second row with that id.
		String sql = "insert into diray(dr_id,dr_title,dr_content,dr_image1,dr_image2,dr_image3,dr_image4,dr_image5,dr_image6,dr_sound,dr_sound_length" +
				     ",user_id,dr_date) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		doSQL(sql, new Object[] { item.dr_id, item.dr_title, item.dr_content,item.dr_image1,item.dr_image2,item.dr_image3,item.dr_image4,
				item.dr_image5,item.dr_image6, item.dr_sound,item.dr_sound_length, item.user_id, item.dr_date });
		
	}

	/**
	 * 删除指定id的数据
	 */
	public void delete(int id) {
		String sql = "delete from diray where dr_id=?";
		doSQL(sql, new Object[] { id });
	}

	/**
	 * 删除没有在ids里的数据
	 */
	public void deleteOthers(String ids) {
		// Example: ids "3, 5" gives not in('3','5'). A null ids gives not in(null), which SQL
		// never treats as true, so no row is deleted.
		String sql = "delete from diray where dr_id not in(" + quoteIds(ids) + ")";
		doSQL(sql, new Object[0]);
	}

	/**
	 * 把逗号分隔的id逐个转成sql字符串字面量，防止注入
	 */
	private static String quoteIds(String ids) {
		if (ids == null) {
			return "null";
		}
		StringBuilder quoted = new StringBuilder();
		// The -1 limit keeps trailing empty parts, so "1,2," yields '1','2','' instead of silently
		// dropping the last entry.
		for (String part : ids.split(",", -1)) {
			if (quoted.length() > 0) {
				quoted.append(',');
			}
			// Each single quote is doubled so a quote inside a part cannot end the literal early:
			// a'b becomes 'a''b'.
			quoted.append('\'').append(part.trim().replace("'", "''")).append('\'');
		}
		return quoted.toString();
	}

	/**
	 * 删除所有数据
	 */
	public void deletes() {
		String sql = "delete from diray ";
		doSQL(sql, new Object[0]);
	}

	/**
	 * Every element is cast to DiaryVo, so a list holding another DataItem subtype throws
	 * ClassCastException partway through, after the earlier rows were already inserted.
	 */
	public void insertDiarys(List<DataItem> items) {
		for (DataItem item : items) {
			DiaryVo diary = (DiaryVo) item;
			insert(diary);
		}
	}

	/**
	 * 返回指定id的日记数量
	 */
	private int getDiaryCount(int dr_id) {
		String sql = "select count(*) count from diray where dr_id=?";
		return getCount(sql, new String[] { String.valueOf(dr_id) });
	}

	/**
	 * 得到一条日记
	 */
	public DiaryVo getDiary(int dr_id) {
		String sql = "select * from diray where dr_id =?";
		return (DiaryVo) doSelectObj(sql, new String[] { String.valueOf(dr_id) }, 1);
	}
	
	/**
	 * 得到一页数据
	 */
	public List<DataItem> getDiarys(int start, int count) {
		// SQLite reads limit a,b as offset a and row count b. With start 20 and count 10, this
		// returns the 21st to 30th entries by descending dr_id.
		String sql = "select * from diray order by dr_id desc limit ?,? ";
		return doSelectObjs(sql, new String[] { String.valueOf(start), String.valueOf(count) }, 1);
	}

	@Override
	protected DataItem createObject() {
		return new DiaryVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag)
			throws SQLException {
		DiaryVo item = (DiaryVo) obj;
		switch (flag) {
		case 1:
			// Case 1 matches select * on diray: indices 0 to 12 follow the column order in CREATE.
			item.dr_id = rs.getInt(0);
			item.dr_title = rs.getString(1);
			item.dr_content = rs.getString(2);
			item.dr_image1 = rs.getString(3);
			item.dr_image2 = rs.getString(4);
			item.dr_image3 = rs.getString(5);
			item.dr_image4 = rs.getString(6);
			item.dr_image5 = rs.getString(7);
			item.dr_image6 = rs.getString(8);
			item.dr_sound = rs.getString(9);
			item.dr_sound_length = rs.getInt(10);
			item.user_id = rs.getInt(11);
			item.dr_date = rs.getString(12);
			
			break;
        case 2:
        	// Case 2 expects a six-column projection in which index 3 is the first image, 4 the
        	// user id and 5 the date. The other image fields and the sound fields are left as they
        	// were.
        	item.dr_id = rs.getInt(0);
			item.dr_title = rs.getString(1);
			item.dr_content = rs.getString(2);
			item.dr_image1 = rs.getString(3);
			item.user_id = rs.getInt(4);
			item.dr_date = rs.getString(5);   
		default:
			break;
		}
	}

}
