/*
 * Stores each group's polls in the poll table, tied to the group by group_id and ranked by
 * poll_order. inserts stamps the given group id on each item before writing it, and
 * getPollsByGroup reads the polls back in poll_order. The group delete in PollChoiceDao finds its
 * choices through these rows, so choices must be deleted before their polls. createObject and
 * doLoad override the DAO hooks that build and fill a PollVo from a cursor row.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.PollVo;

import java.util.List;

/**
 * 群投票
 */
public class PollDao extends DAO
{
    public static String CREATE_TEMP_POLL = "alter table poll rename to _temp_poll";
    public static String DROP_TEMP_POLL = "DROP TABLE IF EXISTS _temp_poll";
    public static String INSERT_DATA = "insert into poll select * from _temp_poll";


    public static String CREATE = "create table if not exists poll("
            + "poll_id integer"
            + ",group_id integer"
            + ",poll_title varchar(256)"
            + ",poll_desc varchar(1024)"
            + ",poll_image varchar(256)"
            + ",poll_order integer"
            + ",poll_type integer"
            + ",poll_text integer)";

    public PollDao(Context context)
    {
        super(context);
    }

    public void createTable()
    {
        this.doSQL(CREATE, new Object[0]);
    }

    public void clearData()
    {
        String sql = "delete from poll";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 插入群投票信息
     */
    public void insert(PollVo item)
    {
        String sql = "insert into poll(poll_id,group_id,poll_title,poll_desc,poll_image,poll_order,poll_type,poll_text)" +
                " values(?,?,?,?,?,?,?,?)";
        // There is no existence check, so repeating an insert stores a duplicate poll.
        this.doSQL(sql, new Object[]{item.poll_id, item.group_id, item.poll_title, item.poll_desc, item.poll_image, item.poll_order, item.poll_type, item.poll_text});
    }

    public void deletesByGroup(int group_id)
    {
        // Run PollChoiceDao.deletesByGroup first, because it finds its rows through these poll
        // rows.
        String sql = "delete from poll where group_id = ?";
        this.doSQL(sql, new Object[]{group_id});
    }

    public void deletes()
    {
        String sql = "delete from poll ";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 插入群投票信息
     */
    public void inserts(List<DataItem> items, int group_id)
    {
        for (DataItem _item : items)
        {
            PollVo item = (PollVo) _item;
            // Overwrites group_id on the caller's own objects, replacing whatever value they
            // carried.
            item.group_id = group_id;
            insert(item);
        }
    }

    /**
     * 根据群ID取得所有投票
     */
    public List<DataItem> getPollsByGroup(int group_id)
    {
        // Polls with equal poll_order come back in no fixed order.
        String sql = "select * from poll where group_id=? order by poll_order ";
        return this.doSelectObjs(sql, new String[]{String.valueOf(group_id)}, 1);
    }

    @Override
    protected DataItem createObject()
    {
        return new PollVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int RSType) throws SQLException
    {
        PollVo vo = (PollVo) obj;
        // Indices 0 to 7 follow the CREATE column order.
        vo.poll_id = rs.getInt(0);
        vo.group_id = rs.getInt(1);
        vo.poll_title = rs.getString(2);
        vo.poll_desc = rs.getString(3);
        vo.poll_image = rs.getString(4);
        vo.poll_order = rs.getInt(5);
        vo.poll_type = rs.getInt(6);
        vo.poll_text = rs.getInt(7);
    }

}
