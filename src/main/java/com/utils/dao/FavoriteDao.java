/*
 * Manages the local favorite table, where each row records a favourited item by its type and
 * source id, and maps rows to FavoriteVo objects. Inserts leave fav_id out so SQLite assigns it.
 * The batch inserts method skips any type and source pair that is already present. Reads use flag
 * 1 for whole rows or flag 2 for the source id alone, and doLoad fills fields by position to
 * match.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.FavoriteVo;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao extends DAO {
	/**
	 * 临时表相关的sql语句
	 */
	public static String CREATE_TEMP_FAVORITE = "alter table favorite rename to _temp_favorite";
	public static String DROP_TEMP_FAVORITE = "DROP TABLE IF EXISTS _temp_favorite";
	public static String INSERT_DATA = "insert into favorite select * from _temp_favorite";

	/**
	 * 创建表的sql语句
	 */
	public static String CREATE = "create table if not exists favorite("
			+ "fav_id integer PRIMARY KEY, " +
			"fav_type integer, " +
			"fav_src_id integer, " +
			"userId integer, " +
			"fav_title varchar(512), " +
			"fav_content," +
			"fav_img1 varchar(256), " +
			"fav_img2 varchar(256), " +
			"fav_img3 varchar(256), "+
			"fav_img4 varchar(256), "+
			"fav_img5 varchar(256), "+
			"fav_img6 varchar(256), "+
			"fav_date varchar(32) "+
			")";

	public FavoriteDao(Context context) {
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
		doSQL("delete from favorite", new Object[0]);
	}

	/**
	 * 插入数据
	 */
	public void insert(FavoriteVo item) {
		// fav_id is not in the column list, so SQLite assigns it and any fav_id set on the
		// FavoriteVo is ignored. No duplicate check is made here; only inserts checks for
		// duplicates.
		String sql = "insert into favorite(fav_type,fav_src_id,userId,fav_title," +
				     "fav_content,fav_img1,fav_img2,fav_img3,fav_img4,fav_img5,fav_img6" +
				     ",fav_date)values(?,?,?,?,?,?,?,?,?,?,?,?)";
		doSQL(sql, new Object[] { item.fav_type, item.fav_src_id,item.userId,item.fav_title
				                  ,item.fav_content,item.fav_img1,item.fav_img2,item.fav_img3
				                  ,item.fav_img4,item.fav_img5,item.fav_img6,item.fav_date });
	}

	/**
	 * 删除指定id的数据
	 */
	public void delete(int fav_id) {
		String sql = "delete from favorite where fav_id=?";
		doSQL(sql, new Object[] { fav_id });
	}
	
	/**
	 * 删除指定类型和源id的数据
	 */
	public void delete(int fav_type,int fav_src_id) {
		String sql = "delete from favorite where fav_type=? and fav_src_id=?";
		doSQL(sql, new Object[] { fav_type,fav_src_id });
	}
	
	
	/**
	 * 删除id不在fav_ids里的数据
	 */
	public void deletes(String fav_ids) {
		// With fav_ids "4,9", every favorite except ids 4 and 9 is deleted. With null, the clause
		// becomes not in(null), which is never true, so nothing is deleted.
		String sql = "delete from favorite where fav_id not in("+quoteIds(fav_ids)+")";
		doSQL(sql, new Object[0]);
	}
	/**
	 * 删除指定类型中源id不在fav_src_ids里的数据
	 */
	public void deletes(int fav_type,String fav_src_ids) {
		// fav_type is bound as a parameter while the id list is written inline. Only rows of that
		// type are candidates for deletion, and favorites of other types are untouched.
		String sql = "delete from favorite where fav_type=? and fav_src_id not in("+quoteIds(fav_src_ids)+")";
		doSQL(sql, new Object[] { fav_type });
	}

	/**
	 * 把逗号分隔的id逐个转成sql字符串字面量，防止注入
	 */
	private static String quoteIds(String ids) {
		if (ids == null) {
			return "null";
		}
		StringBuilder quoted = new StringBuilder();
		// The -1 limit keeps trailing empty parts, so "1,2," produces '1','2','' and the last
		// entry is not lost.
		for (String part : ids.split(",", -1)) {
			if (quoted.length() > 0) {
				quoted.append(',');
			}
			quoted.append('\'').append(part.trim().replace("'", "''")).append('\'');
		}
		return quoted.toString();
	}

	/**
	 * 删除所有数据
	 */
	public void deletes() {
		String sql = "delete from favorite ";
		doSQL(sql, new Object[0]);
	}

	/**
	 * 只插入还没有收藏过的数据
	 */
	public void inserts(List<DataItem> items) {
		for (DataItem item : items) {
			FavoriteVo favorite = (FavoriteVo) item;
			// The count runs for each item inside the loop. If one type and source pair appears
			// twice in items, the first is inserted and the second is skipped.
			int count = getFavoriteCount(favorite.fav_type,favorite.fav_src_id);
			if (count <= 0)
				insert(favorite);
		}
	}

	/**
	 * 返回指定类型和源id的收藏数量
	 */
	public int getFavoriteCount(int fav_type,int fav_src_id) {
		String sql = "select count(*) count from favorite where fav_type=? and fav_src_id=?";
		return getCount(sql, new String[] { String.valueOf(fav_type),String.valueOf(fav_src_id) });
	}

	/**
	 * 得到所有收藏
	 */
	public List<DataItem> getFavorites() {
		String sql = "select * from favorite order by fav_id desc";
		// The query has no placeholders, so null is passed for its arguments.
		return doSelectObjs(sql, null, 1);
	}
	
	/**
	 * 得到指定类型的收藏
	 */
	public List<DataItem> getFavoritesByType(int fav_type) {
		String sql = "select * from favorite where fav_type=? order by fav_id desc";
		return doSelectObjs(sql, new String[]{String.valueOf(fav_type)}, 1);
	}
	
	/**
	 * 得到指定类型的收藏源id
	 */
	public List<Integer> getFavoriteIdsByType(int fav_type) {
		String sql = "select fav_src_id from favorite where fav_type=? order by fav_id desc";
		// Flag 2 makes doLoad read only column 0, which matches the single fav_src_id column
		// selected here.
		List<DataItem> temp = doSelectObjs(sql, new String[]{String.valueOf(fav_type)}, 2);
		List<Integer> ids =   new ArrayList<Integer>();
		int len = temp.size();
		// The source ids keep the query's order, with the largest fav_id first.
		for(int i=0;i<len;i++)
			ids.add(((FavoriteVo)temp.get(i)).fav_src_id);
		return ids;
	}

	@Override
	protected DataItem createObject() {
		return new FavoriteVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag)
			throws SQLException {
		FavoriteVo item = (FavoriteVo) obj;
		switch (flag) {
		case 1:
			// Case 1 matches select * on favorite: indices 0 to 12 follow the CREATE column order,
			// starting with fav_id.
			item.fav_id = rs.getInt(0);
			item.fav_type = rs.getInt(1);
			item.fav_src_id = rs.getInt(2);
			item.userId = rs.getInt(3);
			item.fav_title = rs.getString(4);
			item.fav_content = rs.getString(5);
			item.fav_img1 = rs.getString(6);
			item.fav_img2 = rs.getString(7);
			item.fav_img3 = rs.getString(8);
			item.fav_img4 = rs.getString(9);
			item.fav_img5 = rs.getString(10);
			item.fav_img6 = rs.getString(11);
			item.fav_date = rs.getString(12);
			break;
			
		case 2:
			item.fav_src_id = rs.getInt(0);
			break;
		default:
			break;
		}
	}
}
