/*
 * Stores a timetable per class in syllabus, one row per entry with a text cell for each weekday,
 * and maps rows to SyllabusVo. inserts replaces a class's whole timetable: it deletes that class's
 * rows, then writes the list back with each item's index as slb_order. Reads select by class_id,
 * and doLoad fills only the weekday columns.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.SyllabusVo;

import java.util.List;

public class SyllabusDao extends DAO {

	public static String CREATE_TEMP_SYLLABUS = "alter table syllabus rename to _temp_syllabus";
	public static String DROP_TEMP_SYLLABUS = "DROP TABLE IF EXISTS _temp_syllabus";
	public static String INSERT_DATA = "insert into syllabus select * from _temp_syllabus";
	public static String CREATE = "create table if not exists syllabus(" + 
			"class_id integer, slb_order integer, slb_monday varchar(32), slb_tuesday varchar(32)," + 
			"slb_wednesday varchar(32), slb_thursday varchar(32), slb_friday varchar(32), slb_saturday varchar(32), " +
			" slb_sunday varchar(32)"+ ")";
	
	public SyllabusDao(Context context) {
		super(context);
	}
	
	public void createTable(){
		this.doSQL(CREATE);		
		
	}
	
	public void clearData(){
		this.doSQL("delete from syllabus");
		
	}
	
	/**
	 * class_id and order come from the parameters, not the item, so one SyllabusVo can be written
	 * under any class and position.
	 */
	public void insert(SyllabusVo item,int class_id,int order){
		String sql = "insert into syllabus(class_id, slb_order,slb_monday ,slb_tuesday ,slb_wednesday ,slb_thursday,slb_friday,slb_saturday,slb_sunday)" +
				" values(?,?,?,?,?,?,?,?,?)";
		this.doSQL(sql, new Object[] { class_id, order, item.slb_monday, item.slb_tuesday,item.slb_wednesday,item.slb_thursday,item.slb_friday,item.slb_saturday,item.slb_sunday});
		
	}
	
	public void deleteByClass(int id){
		String sql = "delete from syllabus where class_id=?";
		this.doSQL(sql, new Object[] { id});
		
	}
	
	public void deletes(){
		String sql = "delete from syllabus " ;
		this.doSQL(sql);
	}
	
	/**
	 * Example: a list of 3 items for class 7 first clears class 7, then stores rows with slb_order
	 * 0, 1 and 2; other classes are untouched.
	 */
	public void inserts(List<DataItem> items,int class_id) {
		this.deleteByClass(class_id);
		int length = items.size();
		for (int i = 0; i < length; i++) {			
			DataItem  _item   = items.get(i);
			SyllabusVo item = (SyllabusVo) _item;
			insert(item,class_id,i);
		}
	}
	
	public List<DataItem> getSyllabus(int class_id){
		String sql = "select * from syllabus where class_id=?";
		return this.doSelectObjs(sql, new String[] { String.valueOf(class_id)}, 1);
	}
	
	
	@Override
	protected DataItem createObject() {
		SyllabusVo vo = new SyllabusVo();
		return vo;
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		SyllabusVo vo = (SyllabusVo) obj;
		// Columns 0 and 1 hold class_id and slb_order and are skipped here, so the object carries
		// only the seven weekday cells; indices 2 to 8 follow the CREATE order.
		vo.slb_monday= rs.getString(2);
		vo.slb_tuesday=rs.getString(3);
		vo.slb_wednesday=rs.getString(4);
		vo.slb_thursday= rs.getString(5);
		vo.slb_friday= rs.getString(6);
		vo.slb_saturday=rs.getString(7);
		vo.slb_sunday=rs.getString(8);
		
	}

}
