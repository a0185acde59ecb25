/*
 * Keeps a table of (sr_id, type) pairs and maps its rows to SoundRecordVo. insert adds a row
 * without checking whether the pair is already there, so callers that want one row per pair check
 * getCount(id, type) first. delete removes every row matching the pair.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.SoundRecordVo;

import java.util.List;

public class SoundDao extends DAO {

	
	public static String CREATE_TEMP_SOUND_RECORD = "alter table sound_record rename to _temp_sound_record";
	public static String DROP_TEMP_SOUND_RECORD = "DROP TABLE IF EXISTS _temp_sound_record";
	/**
	 * Copies by column position, so the renamed table must keep sr_id first and type second.
	 */
	public static String INSERT_DATA = "insert into sound_record select * from _temp_sound_record";
	public static String CREATE = "create table if not exists sound_record(" + 
			"sr_id Integer ,type Integer" + ")";
	
	public SoundDao(Context context) {
		super(context);
	}
	
	public void createTable(){
		this.doSQL(CREATE);		
		
	}
	
	public List<DataItem> selects(int type){
		String sql = "select * from sound_record where type=?";
	    return doSelectObjs(sql ,new String[] { String.valueOf(type) } , 1);
		
	}
	/**
	 * Overloads the inherited getCount(sql, args) and counts only the rows that match both sr_id
	 * and type.
	 */
	public int getCount(int id,int type){
		String sql = "select count(*) count from sound_record where sr_id=? and type=?";
		String[] selectionArgs = new String[] { String.valueOf(id),String.valueOf(type) };		
		return this.getCount(sql, selectionArgs);		
	}
	public void insert(int id,int type){
		String sql = "insert into sound_record(sr_id,type) values(?,?)";
		this.doSQL(sql, new Object[] { id,type });
	}
	public void delete(int id,int type){
		String sql = "delete from sound_record where sr_id=? and type=?";
		this.doSQL(sql, new Object[] { id,type });
		
	}
	

	@Override
	protected DataItem createObject() {
		SoundRecordVo vo = new SoundRecordVo();
		return vo;
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		SoundRecordVo item = (SoundRecordVo) obj;
		int i = 0;
		// Index 0 is sr_id and index 1 is type, the CREATE column order that select * returns.
		item.sr_id =rs.getInt(i++);
		item.type = rs.getInt(i++);
		
	}
	
	

}
