/*
 * Keeps exam records in the local exam table and maps rows to ExamVo objects through the DAO base
 * class. Writes go through doSQL with bound parameters. Reads name the five columns explicitly in
 * CREATE order and pass flag 1, so doLoad can fill each object by position.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.ExamVo;

import java.util.List;

public class ExamDao extends DAO {

	/**
	 * 临时表相关的sql语句
	 */
	public static String CREATE_TEMP_EXAM = "alter table exam rename to _temp_exam";
	public static String DROP_TEMP_EXAM = "DROP TABLE IF EXISTS _temp_exam";
	/**
	 * This copies rows by position with select *, so the old and new exam tables must have
	 * matching column count and order.
	 */
	public static String INSERT_DATA = "insert into exam select * from _temp_exam";

	/**
	 * 创建表的sql语句
	 */
	public static String CREATE = "create table if not exists exam("
			+ "ex_id integer,"
			+ "ex_name varchar(64),"
			+ "class_id integer,"
			+ "update_date varchar(32), "
			+ "ex_url varchar(256)"
			+ ")";

	public ExamDao(Context context) {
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
		doSQL("delete from exam", new Object[0]);
	}


	/**
	 * 插入数据
	 */
	public void insert(ExamVo item) {
		// ex_id has no key or unique constraint and nothing is checked first, so inserting the
		// same exam twice stores two rows.
		String sql = "insert into exam(ex_id,ex_name,class_id,update_date,ex_url" +
				     ") values(?,?,?,?,?)";
		doSQL(sql, new Object[] { item.ex_id, item.ex_name, item.class_id, item.update_date,item.ex_url });
	}

	/**
	 * 删除指定id的数据
	 */
	public void delete(int eid) {
		String sql = "delete from exam where ex_id=?";
		doSQL(sql, new Object[] { eid });
	}
	
	/**
	 * 删除所有数据
	 */
	public void deletes() {
		String sql = "delete from exam ";
		doSQL(sql, new Object[0]);
	}
	
	/**
	 * 删除指定班级的数据
	 */
	public void deletesByClass(int class_id) {
		// Only rows of the given class are removed; exams of other classes stay in place.
		String sql = "delete from exam where class_id=?";
		doSQL(sql, new Object[] { class_id });
	}

	public void inserts(List<DataItem> items) {
		for (DataItem item : items) {
			ExamVo temp = (ExamVo) item;
			insert(temp);
		}
	}

	/**
	 * 返回指定id的考试数量
	 */
	private int getExamVoCount(int ex_id) {
		String sql = "select count(*) count from exam where ex_id=?";
		return getCount(sql, new String[] { String.valueOf(ex_id) });
	}

	/**
	 * 得到一页数据，class_id为-1时不按班级筛选
	 */
	public List<DataItem> getExams(int class_id,int start, int count) {
		List<DataItem> list ;
		// A class_id of -1 means all classes. Any other value filters on class_id, and an id with
		// no rows matches nothing.
		if (class_id==-1)
		{
			   String sql = "select ex_id,ex_name,class_id,update_date,ex_url " +
			   		        "from exam order by ex_id desc limit ?,?";
	    	    // The limit takes offset then row count. With start 0 and count 10, this returns
	    	    // the ten exams with the highest ex_id.
	    	    list = doSelectObjs(sql, new String[] { String.valueOf(start), String.valueOf(count) }, 1);
		}else
		{
		     String sql = "select ex_id,ex_name,class_id,update_date,ex_url " +
		     		"from exam where class_id=? order by ex_id desc limit ?,?";
    	     list = doSelectObjs(sql, new String[] { String.valueOf(class_id),String.valueOf(start), String.valueOf(count) }, 1);
		}
		return list;
	}

	@Override
	protected DataItem createObject() {
		return new ExamVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag)
			throws SQLException {
		ExamVo item = (ExamVo) obj;
		switch (flag) {
		case 1:
			// Indices 0 to 4 follow the explicit select list in getExams, which is also the CREATE
			// order.
			item.ex_id=rs.getInt(0);
			item.ex_name=rs.getString(1);
			item.class_id=rs.getInt(2);
			item.update_date=rs.getString(3);
			item.ex_url=rs.getString(4);
			break;
		default:
			break;
		}
	}

}
