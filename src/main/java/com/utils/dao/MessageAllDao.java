/*
 * Keeps one summary row per conversation in message_all, found by the pair of type and subtype,
 * with an unread count in tipnumber and the latest text in info. Writers run a count query first
 * and then update the matching row or insert a new one. increaseTipNumber adds to the count,
 * insert overwrites it, and insertOnly never touches an existing row. createObject and doLoad
 * override the DAO hooks that build and fill a MessageAllVo from a cursor row.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.MessageAllVo;

import java.util.List;

/**
 * 消息的存取
 */
public class MessageAllDao extends DAO
{
    /**
     * The rename keeps the old rows while CREATE builds a fresh message_all. INSERT_DATA then
     * copies the rows back and DROP_TEMP_MESSAGE_ALL removes the renamed table, so dropping before
     * copying loses the rows.
     */
    public static String CREATE_TEMP_MESSAGE_ALL = "alter table message_all rename to _temp_message_all";
    public static String DROP_TEMP_MESSAGE_ALL = "DROP TABLE IF EXISTS _temp_message_all";
    /**
     * select * copies by position, so the new table must keep the same column count and order as
     * the renamed one.
     */
    public static String INSERT_DATA = "insert into message_all select * from _temp_message_all";


    /**
     * In SQLite an integer PRIMARY KEY is the rowid, so the inserts below leave message_id out and
     * get a new id assigned.
     */
    public static String CREATE = "create table if not exists message_all(" +
            "message_id integer PRIMARY KEY " +
            ",tipnumber integer" +
            ",title varchar(32)" +
            ",info varchar(64)" +
            ",type integer" +
            ",subtype integer" +
            ",img varchar(256)" +
            ",updatetime varchar(32))";

    public MessageAllDao(Context context)
    {
        super(context);
    }

    public void createTable()
    {
        this.doSQL(CREATE, new Object[0]);
    }

    public void clearData()
    {
        String sql = "delete from message_all";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * Sets tipnumber to an absolute value instead of adding to it. toUserId is matched against
     * subtype, and if no row matches, nothing is written and no row is created.
     */
    public void updateTipNumber(int fromType, int toUserId, int unReadCount) {
        String sql = "update message_all set tipnumber=? where type=? and subtype=?";
        this.doSQL(sql, new Object[]{unReadCount, fromType, toUserId});
    }
    
    /**
     * title and img are used only when a new row is created; an existing row keeps its own.
     */
    public void increaseTipNumber(int fromType, int toUserId, int unReadCount, String msgInfo, String title, String img)
    {
        //如果存在，则增加提示数
        String sql = "select count(*) count from message_all where type=? and subtype=?";
        int count = getCount(sql, new String[]{String.valueOf(fromType), String.valueOf(toUserId)});
        if (count > 0)
        {
            // A zero or negative unReadCount leaves an existing row unchanged, info included. For
            // example, tipnumber 2 with unReadCount 3 gives 5.
            if (unReadCount > 0) {
                sql = "update message_all set tipnumber=tipnumber+?, info=? where type=? and subtype=?";
                this.doSQL(sql, new Object[]{unReadCount, msgInfo, fromType, toUserId});
            }
        }
        //如果不存在，则新建一条
        else {
            // The new row gets an empty updatetime, which sorts last within its subtype in
            // getMessages.
            sql = "insert into message_all" +
                    "(tipnumber ,title ,info ,type ,subtype ,img ,updatetime) values(?,?,?,?,?,?,?)";
            doSQL(sql,new Object[]{unReadCount, title, msgInfo, fromType, toUserId, img,""});
        }
    }

    public void insert(MessageAllVo item)
    {
        // Upsert keyed on type and subtype, and updatetime is written only on the insert path.
        // The count matches the same rows as the update, so subtype -1 is treated as a plain value.
        String countSql = "select count(*) count from message_all where type=? and subtype=?";
        int count = getCount(countSql, new String[]{String.valueOf(item.type), String.valueOf(item.subtype)});
        if (count > 0)
        {
            // Unlike increaseTipNumber, this replaces the count, so an item carrying 0 clears it.
            String sql = "update message_all set tipnumber=?, title=?, info=?,img=? where type=? and subtype=?";
            this.doSQL(sql, new Object[]{item.tipnumber, item.title, item.info, item.img
                    , item.type, item.subtype});
        }
        else
        {
            String sql = "insert into message_all(tipnumber ,title ,info ,type ,subtype ,img ,updatetime)" +
                    " values(?,?,?,?,?,?,?)";
            this.doSQL(sql, new Object[]{item.tipnumber, item.title, item.info
                    , item.type, item.subtype, item.img, item.updatetime});
        }
    }

    /**
     * Goes through getMessageCount, so an item with subtype -1 is skipped whenever any row of that
     * type exists.
     */
    public void insertOnly(MessageAllVo item)
    {
        int count = getMessageCount(item.type, item.subtype);
        if (count <= 0)
        {
            String sql = "insert into message_all(tipnumber ,title ,info ,type ,subtype ,img ,updatetime)" +
                    " values(?,?,?,?,?,?,?)";
            this.doSQL(sql, new Object[]{item.tipnumber, item.title, item.info
                    , item.type, item.subtype, item.img, item.updatetime});
        }
    }
    
    /**
     * Only -1 acts as a wildcard that counts every row of fromType; any other value, including
     * other negatives, must match exactly.
     */
    public int getMessageCount(int fromType, int subType)
    {
        int count = 0;
        if (subType == -1){
            String sql = "select count(*) count from message_all where type=?";
            count = this.getCount(sql, new String[]{String.valueOf(fromType)});
        }else {
            String sql = "select count(*) count from message_all where type=? and subtype=?";
            count = this.getCount(sql, new String[]{String.valueOf(fromType), String.valueOf(subType)});
        }
        return count;
    }
    
    /**
     * 删除单条消息
     */
    public void delete(int fromType, int toId)
    {
        // toId is compared with subtype; the braces below are a plain block.
        String sql = "delete from message_all where type=? and  subtype=? ";

        {
            this.doSQL(sql, new Object[]{ fromType, toId});
        }
    }

    public void delete(int MessageId)
    {
        String sql = "delete from message_all where message_id=?  ";
        {
            this.doSQL(sql, new Object[]{MessageId});
        }
    }
    /**
     * 删除所有消息
     */
    public void delete()
    {
        String sql = "delete from message_all ";
        this.doSQL(sql, new Object[0]);
    }

    public void deleteFriendChats() {
        String sql = "delete from message_all where subtype > 8";
        this.doSQL(sql, new Object[0]);
    }
    
    /**
     * 获取所有消息，按subtype升序、updatetime降序排序。
     */
    public List<DataItem> getMessages()
    {
        // updatetime is varchar, so the descending sort compares text.
        String sql = "select * from message_all order by subtype, updatetime desc";
        return this.doSelectObjs(sql, new String[0], 1);
    }
    
    @Override
    protected DataItem createObject()
    {
        return new MessageAllVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int RSType) throws SQLException
    {
        // select * puts message_id at index 0, so reading starts at 1 and message_id is never set
        // on the object.
        MessageAllVo vo = (MessageAllVo) obj;
        vo.tipnumber = rs.getInt(1);
        vo.title = rs.getString(2);
        vo.info = rs.getString(3);
        vo.type = rs.getInt(4);
        vo.subtype = rs.getInt(5);
        vo.img = rs.getString(6);
        vo.updatetime = rs.getString(7);
    }
}
