/*
 * Stores poll choices in poll_choice, one row per choice, linked to its poll by poll_id. The
 * delete and read by group find their polls through a subquery on the poll table, so they work
 * only while those poll rows exist. createObject and doLoad override the DAO hooks that build and
 * fill a PollChoiceVo from a cursor row.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.PollChoiceVo;

import java.util.List;

/**
 * 群投票
 */
public class PollChoiceDao extends DAO
{
    public static String CREATE_TEMP_POLL_CHOICE = "alter table poll_choice rename to _temp_poll_choice";
    public static String DROP_TEMP_POLL_CHOICE = "DROP TABLE IF EXISTS _temp_poll_choice";
    public static String INSERT_DATA = "insert into poll_choice select * from _temp_poll_choice";


    public static String CREATE = "create table if not exists poll_choice("
            + "choice_id integer"
            + ",choice_title varchar(256)"
            + ",poll_id integer"
            + ",choice_count integer)";


    public PollChoiceDao(Context context)
    {
        super(context);
    }

    public void createTable()
    {
        this.doSQL(CREATE, new Object[0]);
    }

    public void clearData()
    {
        String sql = "delete from poll_choice";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 插入选票信息
     */
    public void insert(PollChoiceVo item)
    {
        // There is no existence check, so inserting the same choice twice stores it twice;
        // replacing a poll's choices needs a delete first.
        String sql = "insert into poll_choice(choice_id,choice_title,poll_id,choice_count)" +
                " values(?,?,?,?)";
        this.doSQL(sql, new Object[]{item.choice_id, item.choice_title, item.poll_id, item.choice_count});
    }

    /**
     * 删除选票信息。
     */
    public void deletes()
    {
        String sql = "delete from poll_choice ";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 删除群多选项
     */
    public void deletesByPoll(int poll_id)
    {
        String sql = "delete from poll_choice where poll_id=?";
        this.doSQL(sql, new Object[]{poll_id});
    }

    /**
     * 删除群多个投票多个选项
     */
    public void deletesByGroup(int group_id)
    {
        // Must run before PollDao.deletesByGroup for the same group. Once the poll rows are gone,
        // the subquery matches nothing and the choices stay.
        String sql = "delete from poll_choice where poll_id in (select poll_id from poll where group_id = ? )";
        this.doSQL(sql, new Object[]{group_id});
    }

    /**
     * 插入选票信息
     */
    public void inserts(List<PollChoiceVo> items)
    {
        // The list is already typed as PollChoiceVo, so no cast is needed here.
        for (PollChoiceVo item : items)
        {
            insert(item);
        }
    }

    /**
     * 根据投票ID去多选
     */
    public List<DataItem> getChoicesByPoll(int poll_id)
    {
        String sql = "select * from poll_choice where poll_id=? ";
        return this.doSelectObjs(sql, new String[]{String.valueOf(poll_id)}, 1);
    }

    /**
     * 根据群ID取得所有多选
     */
    public List<DataItem> getChoicesByGroup(int group_id)
    {
        // Returns the choices of every poll in the group with no order by, so poll_id is what
        // tells them apart.
        String sql = "select * from poll_choice where poll_id in(select poll_id from poll where group_id = ?)";
        return this.doSelectObjs(sql, new String[]{String.valueOf(group_id)}, 1);
    }

    @Override
    protected DataItem createObject()
    {
        return new PollChoiceVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int RSType) throws SQLException
    {
        PollChoiceVo vo = (PollChoiceVo) obj;
        // Indices 0 to 3 follow the CREATE column order.
        vo.choice_id = rs.getInt(0);
        vo.choice_title = rs.getString(1);
        vo.poll_id = rs.getInt(2);
        vo.choice_count = rs.getInt(3);
    }

}
