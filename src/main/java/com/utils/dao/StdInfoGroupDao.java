/*
 * Persists student-info groups, each a vg_id, a vg_name and a vg_users text, in stdinfo_group and
 * maps the rows to StdInfoGroupVo. insert and inserts add rows without looking for an existing
 * vg_id. update rewrites the name and users of the rows with a given vg_id, so a caller choosing
 * between the two must know whether the group is already stored. doLoad fills fields only for flag
 * 1, the value getGroups passes.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.util.List;

public class StdInfoGroupDao extends DAO {
	public static String CREATE_TEMP_STDINFO_GROUP = "alter table stdinfo_group rename to _temp_stdinfo_group";
	public static String DROP_TEMP_STDINFO_GROUP = "DROP TABLE IF EXISTS _temp_stdinfo_group";
	public static String INSERT_DATA = "insert into stdinfo_group select * from _temp_stdinfo_group";
	public static String CREATE = "create table if not exists stdinfo_group(" +
			"vg_id integer,vg_name varchar(128),"+
		    "vg_users text" +
		    ")";

	public StdInfoGroupDao(Context context) {
		super(context);
	}


	public void createTable() {
 		this.doSQL(CREATE ); 		 
	}

	public void clearData() {
		 this.doSQL("delete from stdinfo_group");
	}
	public void insert(StdInfoGroupVo item) {
		String sql = "insert into stdinfo_group(vg_id,vg_name,vg_users)" + " values(?,?,?)";
		this.doSQL(sql, new Object[] {item.vg_id,item.vg_name, item.vg_users});
	}
	public void update(StdInfoGroupVo item) {
		// vg_id sits last in the argument array because its placeholder is last in the statement;
		// the array order must follow the placeholders.
		String sql = "update stdinfo_group set vg_name=?,vg_users=? where vg_id=?";
		this.doSQL(sql, new Object[] { item.vg_name, item.vg_users,item.vg_id });
	}

	public void deletes() {
		String sql = "delete from stdinfo_group "  ;
		this.doSQL(sql);
	}

	public void delete(int id) {
		String sql = "delete from stdinfo_group where vg_id=?"  ;
		this.doSQL(sql,new Object[]{id});
	}
	
	public void inserts(List<DataItem> items) {
		StdInfoGroupVo item;
		for (DataItem _item : items) {
			item = (StdInfoGroupVo) _item;
			insert(item);
		}
	}

	public List<DataItem>  getGroups() {
		String sql = "select * from stdinfo_group";
		// The empty array binds nothing, since the statement has no placeholders.
		return this.doSelectObjs(sql, new String[] {     }, 1);
	}

	@Override
	protected DataItem createObject() {
		StdInfoGroupVo vo = new StdInfoGroupVo();
		return vo;
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		StdInfoGroupVo item = (StdInfoGroupVo) obj;
		int i = 0;

		// Any flag other than 1 leaves the object with its default field values.
		switch (flag) {
		case 1:
			item.vg_id = rs.getInt(i++);
			item.vg_name = rs.getString(i++);
			item.vg_users = rs.getString(i++);

			break;
		default:
			break;
		}

	}
}
