/*
 * Records rows of std_id, std_type and up_id in std_ups and maps them to UpsVo. Rows are grouped
 * by the (std_id, std_type) pair: deletesBySrc clears a pair, getUpsBySrc lists its rows, and
 * getUpsByUser narrows that list to one up_id. insert does no duplicate check.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.UpsVo;

import java.util.List;

public class UpsDao extends DAO{
	public static String CREATE_TEMP_STD_UPS = "alter table std_ups rename to _temp_std_ups";
	public static String DROP_TEMP_STD_UPS = "DROP TABLE IF EXISTS _temp_std_ups";
	public static String INSERT_DATA = "insert into std_ups select * from _temp_std_ups";
	public static String CREATE =  "create table if not exists std_ups(" +
			"std_id integer,std_type integer,up_id integer"	+
			")";	
	public UpsDao(Context context) {
		super(context);
	}
	
	public void createTable() {
		this.doSQL(CREATE);
	}
	
	public void clearData() {
		this.doSQL("delete from std_ups");
	}
	
	public void insert(UpsVo vo){
		String sql = "insert into std_ups(std_id,std_type,up_id)"+
				" values(?,?,? )";
		this.doSQL(sql, new Object[]{vo.std_id,vo.std_type,vo.up_id});
	}
	
	/**
	 * The parameters come as (type, id) but bind as id then type to match the SQL, so
	 * deletesBySrc(2, 15) removes rows with std_id 15 and std_type 2; both query methods take
	 * their arguments the same way.
	 */
	public void deletesBySrc(int type,int id) {
		String sql = "delete from std_ups where std_id = ? and std_type=?";
		this.doSQL(sql, new Object[]{id,type});
	}
	public void deletes() {
		String sql = "delete from std_ups ";
		this.doSQL(sql);
	}
	
	
	public List<DataItem> getUpsBySrc(int type,int id){
		String sql ="select * from std_ups where std_id=? and std_type=?";
		return this.doSelectObjs(sql,new String[]{String.valueOf(id),String.valueOf(type)},1);
	}
	
	public List<DataItem> getUpsByUser(int type,int id ,int up_id){
		String sql ="select * from std_ups where std_id=? and std_type=? and up_id=?";
		return this.doSelectObjs(sql,new String[]{String.valueOf(id),String.valueOf(type),String.valueOf(up_id)},1);
	}
	
	
	@Override
	protected DataItem createObject() {
		return new UpsVo();
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag)
			throws SQLException {
		UpsVo vo = (UpsVo) obj;
		int i =0;
		// Indices 0 to 2 follow the CREATE order: std_id, std_type, up_id.
		vo.std_id = rs.getInt(i++);
		vo.std_type = rs.getInt(i++);
		vo.up_id = rs.getInt(i++);
		
	}

}
