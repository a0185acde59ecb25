/*
 * Stores poll groups in a local poll_group table and maps its rows to PollGroupVo objects. Writes
 * go through insert, which skips any pg_id already present. The readers build SQL and pass it to
 * the inherited select helpers, which take new objects from createObject and fill them in doLoad.
 * doLoad reads columns by position, so the CREATE column order, the insert column list and the
 * reads must stay in step.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.PollGroupVo;

import java.util.List;

public class PollGroupDao extends DAO {
	public static String CREATE_TEMP_POLL_GROUP = "alter table poll_group rename to _temp_poll_group";
	public static String DROP_TEMP_POLL_GROUP = "DROP TABLE IF EXISTS _temp_poll_group";
	/**
	 * Copies by position with select *, so it works only while the renamed table has the same
	 * columns, in the same order, as the table CREATE builds.
	 */
	public static String INSERT_DATA = "insert into poll_group select * from _temp_poll_group";
	public static String CREATE = "create table if not exists poll_group("
			+ "pg_id integer,pg_title varchar(256),pg_content varchar(2048),pg_order integer,dest_type integer,dest_id integer,user_id integer,end_date varchar(14)"
			+ ")";

	public PollGroupDao(Context context) {
		super(context);
	}

	public void createTable() {
		this.doSQL(CREATE);
	}

	public void clearData() {
		this.doSQL("delete from poll_group");
	}

	/**
	 * Acts as insert-if-absent keyed on pg_id: a group already stored is left unchanged rather
	 * than updated, so calling this twice with the same pg_id leaves one row.
	 */
	public void insert(PollGroupVo item) {
		int count = getCount("select count(*) count from poll_group where pg_id=?",
				new String[] { String.valueOf(item.pg_id) });
		if(count<=0) {
			String sql = "insert into poll_group(pg_id,pg_title,pg_content,pg_order,dest_type,dest_id,user_id,end_date) values(?,?,?,?,?,?,?,?)";
			this.doSQL(sql, new Object[] { item.pg_id, item.pg_title, item.pg_content, item.pg_order, item.dest_type, item.dest_id, item.user_id, item.end_date });
		}
	}

	public void deletes() {
		String sql = "delete from poll_group";
		this.doSQL(sql);
	}

	public void inserts(List<DataItem> items) {
		for (DataItem _item : items) {
			PollGroupVo item = (PollGroupVo) _item;
			this.insert(item);
		}
	}

	public PollGroupVo getGroup(int groupId) {
		String sql = "select * from poll_group where pg_id=?";
		PollGroupVo vo = (PollGroupVo) this.doSelectObj(sql,
				new String[] { String.valueOf(groupId) }, 1);

		return vo;
	}

	/**
	 * SQLite reads limit a, b as offset a and row count b, so end is a count: start 20 with end 10
	 * gives the 21st to 30th groups by pg_order. classId 1 returns every group; any other value
	 * keeps dest_type 0 to 4, plus dest_type 5 rows whose dest_id equals classId.
	 */
	public List<DataItem> getGroups(int classId, int start, int end) {
		List<DataItem> list;
		if (classId == 1) {
			String sql = "select * from poll_group order by pg_order limit ?, ? ";
			list = this
					.doSelectObjs(
							sql,
							new String[] { String.valueOf(start),
									String.valueOf(end) }, 1);
		} else {
			String sql = "select * from poll_group where dest_type=0 or dest_type=1 or dest_type=2 or dest_type=3 or dest_type=4 or (dest_type=5 and dest_id=?) "
					+ "order by pg_order limit ?, ? ";
			list = this.doSelectObjs(
					sql,
					new String[] { String.valueOf(classId),
							String.valueOf(start), String.valueOf(end) }, 1);
		}
		return list;

	}

	@Override
	protected DataItem createObject() {
		PollGroupVo vo = new PollGroupVo();
		return vo;
	}

	@Override
	protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
		PollGroupVo vo = (PollGroupVo) obj;
		int i = 0;

		vo.pg_id = rs.getInt(i++);
		vo.pg_title = rs.getString(i++);
		vo.pg_content = rs.getString(i++);
		vo.pg_order = rs.getInt(i++);
		vo.dest_type = rs.getInt(i++);
		vo.dest_id = rs.getInt(i++);
		vo.user_id = rs.getInt(i++);
		vo.end_date = rs.getString(i++);
	}

}
