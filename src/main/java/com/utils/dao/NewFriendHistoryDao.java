/*
 * Stores new-friend entries in newfriends, one row per insert, each with a user id, name, avatar
 * and an nfh_type state. The table has no key and insert checks nothing, so inserting a user twice
 * leaves two rows, and update and delete then act on every row of that user. createObject and
 * doLoad override the DAO hooks that build and fill a UserVo from a cursor row.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.util.List;

/**
 * 新增的好友信息
 */
public class NewFriendHistoryDao extends DAO
{
    public static String CREATE_TEMP_NEWFRIENDS = "alter table newfriends rename to _temp_newfriends";
    public static String DROP_TEMP_NEWFRIENDS = "DROP TABLE IF EXISTS _temp_newfriends";
    public static String INSERT_DATA = "insert into newfriends select * from _temp_newfriends";


    public static String CREATE = "create table if not exists newfriends(" +
            "user_id integer" +
            ", user_realname varchar(64)" +
            ", nfh_type integer" +
            ", user_avatar varchar(256))";

    public NewFriendHistoryDao(Context context)
    {
        super(context);
    }

    public void createTable()
    {
        this.doSQL(CREATE, new Object[0]);
    }

    public void clearData()
    {
        String sql = "delete from newfriends";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 插入新好友信息
     */
    public void insert(UserVo item)
    {
        String sql = "insert into newfriends(user_id,user_realname,nfh_type,user_avatar )" +
                " values(?,?,?,? )";
        // The name comes from getUserName, matching the setUserName call in doLoad.
        this.doSQL(sql, new Object[]{item.userId, item.getUserName(), item.nfh_type, item.gu_avatar});
    }
    // 修改
    public void update(int id, int type){
        // Only rows still at nfh_type 3 (requested) change. A row already moved to another type keeps it.
        String sql = "update newfriends set nfh_type=? where user_id=? and nfh_type = 3 ";
        this.doSQL(sql,new Object[]{type,id});
    }

    /**
     * 删除所有好友信息
     */
    public void deletes()
    {
        String sql = "delete from newfriends ";
        this.doSQL(sql, new Object[0]);
    }

    public void delete(int id)
    {
        String sql = "delete from newfriends where user_id=?";
        // Removes every row with this user_id, duplicates included.
        this.doSQL(sql, new Object[]{id});
    }

    /**
     * 取得所有好友信息
     */
    public List<DataItem> getFriends()
    {
        String sql = "select * from newfriends ";
        // The query has no placeholders, so null is passed for the arguments. With no order by,
        // the order of rows is not fixed.
        return this.doSelectObjs(sql, null, 1);
    }

    @Override
    protected DataItem createObject()
    {
        return new UserVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int RSType) throws SQLException
    {
        UserVo vo = (UserVo) obj;
        // Indices 0 to 3 follow the column order of CREATE, so a column added there must also be
        // read here.
        vo.userId = rs.getInt(0);
        vo.setUserName(rs.getString(1));
        vo.nfh_type = rs.getInt(2);
        vo.gu_avatar = rs.getString(3);
    }
}
