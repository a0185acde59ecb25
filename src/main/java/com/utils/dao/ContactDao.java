/*
 * Caches users in the friends table, where class_id -1 marks a friend-list row and a class id
 * above -1 marks a classmate in that class. insertFriends and insertClassMates add users not yet
 * stored. They then call deleteOthers to remove stored rows of the same kind whose user is missing
 * from the new list. After each sync, that kind of row matches the latest list.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.util.List;

public class ContactDao extends DAO {
    public static String CREATE_TEMP_FRIENDS = "alter table friends rename to _temp_friends";
    public static String DROP_TEMP_FRIENDS = "DROP TABLE IF EXISTS _temp_friends";
    public static String INSERT_DATA = "insert into friends select * from _temp_friends";
    public static String CREATE = "create table if not exists friends(user_id integer, "
            + "user_name varchar(64), "
            + "user_type integer, "
            + "user_avatar varchar(256), "
            + "user_mobile varchar(32), "
            + "user_realname varchar(32), "
            + "user_gendar integer, "
            + "class_id integer"
            + ")";

    public ContactDao(Context context) {
        super(context);
    }

    public void createTable() {
        doSQL(CREATE, new Object[]{});
    }

    public void clearData() {
        doSQL("delete from friends", new Object[]{});
    }

    /**
     * Skips the insert when a row for this user and class already exists, so one user can hold a
     * friend row plus rows for several classes.
     */
    public void insert(UserVo item, int class_id) {
        int count = getFriendCount(item.userId, class_id);
        if (count <= 0) {
            String sql = "insert into friends(user_id,user_name,user_type,user_avatar,user_mobile,user_realname,user_gendar,class_id) values(?,?,?,?,?,?,?,?)";
            Object[] values = new Object[]{item.userId, item.loginName, item.gu_type,
                    item.gu_avatar, item.userTel, item.getUserName(), item.gu_gender, class_id};
            doSQL(sql, values);
        }
    }

    public void delete(int id) {
        String sql = "delete from friends where user_id=?";
        doSQL(sql, new Object[]{id});
    }

    /**
     * ids goes straight into the SQL text and must be a comma-separated list of integers. Type -1
     * prunes friend rows, -2 does nothing, and any other value prunes rows of every class. A row
     * is kept whenever its user id is in the list, whatever its class.
     */
    public void deleteOthers(String ids, int type) {
        if(type == -1){
            String sql = "delete from friends where user_id not in(" + ids + ") and class_id=-1";
            doSQL(sql, new Object[]{});
        }else if(type != -2){
            String sql = "delete from friends where user_id not in(" + ids + ") and class_id > -1";
            doSQL(sql, new Object[]{});
        }
    }

    public void deletes() {
        String sql = "delete from friends ";
        doSQL(sql, new Object[]{});
    }

    public void insertFriends(List<DataItem> items, int class_id) {
        // The leading -1 keeps the IN list valid when items is empty; "not in(-1)" then removes
        // every friend row. For users 5 and 9 the list becomes "-1,5,9".
        StringBuilder sb = new StringBuilder("-1");
        for (DataItem _item : items) {
            UserVo item = (UserVo) _item;
            int count = getFriendCount(item.userId, class_id);
            if(count == 0){
                insert(item, class_id);
            }
            sb.append(",").append(item.userId);
        }
        deleteOthers(sb.toString(), -1);
    }

    /**
     * Each user is stored under its own classId, while the prune afterwards compares user ids
     * only.
     */
    public void insertClassMates(List<DataItem> items){
        StringBuilder sb = new StringBuilder("-1");
        for (DataItem _item : items) {
            UserVo item = (UserVo) _item;
            int count = getFriendCount(item.userId, item.classId);
            if(count == 0){
                insert(item, item.classId);
            }
            sb.append(",").append(item.userId);
        }
        deleteOthers(sb.toString(), 1);
    }


    private int getFriendCount(int userId, int class_id) {
        String sql = "select count(*) count from friends where user_id=? and class_id=?";
        return getCount(sql, new String[]{String.valueOf(userId), String.valueOf(class_id)});
    }

    /**
     * Matches on user_id alone and returns the first stored row, friend or classmate, or null when
     * none exists.
     */
    public UserVo getFriend(int userId) {
        String sql = "select * from friends where user_id =?";
        return (UserVo) doSelectObj(sql, new String[]{String.valueOf(userId)}, 1);
    }

    public List<DataItem> getFriends() {
        String sql = "select * from friends where class_id=-1";
        return doSelectObjs(sql, null, 1);
    }

    public List<DataItem>  getFriendsByClass(int class_id) {
        String sql = "select * from friends where class_id=? order by user_id";
        return doSelectObjs(sql, new String[]{String.valueOf(class_id)}, 1);
    }



    @Override
    protected DataItem createObject() {
        return new UserVo();
    }

    /**
     * Reads columns 0 to 6 only and ignores the flag; the class_id column at index 7 is not copied
     * into the object.
     */
    @Override
    protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
        UserVo vo = (UserVo) obj;
        vo.userId = rs.getInt(0);
        vo.loginName = rs.getString(1);
        vo.gu_type = rs.getInt(2);
        vo.gu_avatar = rs.getString(3);
        vo.userTel = rs.getString(4);
        vo.setUserName(rs.getString(5));
        vo.gu_gender = rs.getInt(6);
    }
}
