/*
 * Keeps comments in the std_comment table, grouped by a source type and source id, and maps rows
 * to CommentVo through the DAO base. Like the other DAOs, it exposes rename, copy and drop
 * statements that DatabaseHelper.onUpgrade uses to rebuild the table.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.CommentVo;
import com.utils.vo.DataItem;

import java.util.List;

public class CommonDao extends DAO {
    public static String CREATE_TEMP_STD_COMMENT = "alter table std_comment rename to _temp_std_comment";
    public static String DROP_TEMP_STD_COMMENT = "DROP TABLE IF EXISTS _temp_std_comment";
    public static String INSERT_DATA = "insert into std_comment select * from _temp_std_comment";
    public static String CREATE = "create table if not exists std_comment("
            + "sc_id integer," +//评论ID
            "sc_type integer," + //消息类型
            "sc_src_id integer," + //消息源ID
            "user_id integer," + //评论对象
            "from_id integer," +
            "sc_content varchar(1024)," +
            "create_date varchar(32)" + ")";
    public CommonDao(Context context) {
        super(context);
    }

    public void createTable() {
        doSQL(CREATE, new Object[]{});
    }

    public void clearData() {
        doSQL("delete from std_comment", new Object[]{});
    }

    public void insert(CommentVo item) {
        String sql = "insert into std_comment(sc_id,sc_type,sc_src_id,user_id,from_id,sc_content,create_date) values(?,?,?,?,?,?,?)";
        Object[] values = new Object[]{item.sc_id, item.sc_type, item.sc_src_id,
                item.user_id, item.from_id, item.sc_content, item.create_date};
        doSQL(sql, values);
    }

    /**
     * Matches on both columns, so comments with the same source id but another type stay.
     */
    public void deletesBySrc(int type_id, int sc_src_id) {
        String sql = "delete from std_comment where sc_type = ? and sc_src_id=?";
        doSQL(sql, new Object[]{type_id, sc_src_id});
    }
    public void deletes() {
        String sql = "delete from std_comment ";
        doSQL(sql, new Object[]{});
    }

    /**
     * Each element must be a CommentVo; there is no duplicate check, so a repeated item adds a
     * second row.
     */
    public void inserts(List<DataItem> items) {
        for(DataItem _item: items){
            CommentVo item = (CommentVo)_item;
            insert(item);
        }
    }
    /**
     * Newest comments come first by sc_id; a source with no comments gives an empty list, not
     * null.
     */
    public List<DataItem> getCommentBySrc(int type_id, int sc_src_id) {
        String sql = "select * from std_comment where sc_type=? and sc_src_id=? order by sc_id desc ";
        return doSelectObjs(sql, new String[]{String.valueOf(type_id), String.valueOf(sc_src_id)}, 1);
    }

    @Override
    protected DataItem createObject() {
        return new CommentVo();
    }

    /**
     * The flag is ignored and columns are read by position, so they must follow the CREATE order
     * from sc_id through create_date.
     */
    @Override
    protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
        CommentVo vo = (CommentVo)obj;
        vo.sc_id = rs.getInt(0);
        vo.sc_type = rs.getInt(1);
        vo.sc_src_id = rs.getInt(2);
        vo.user_id = rs.getInt(3);
        vo.from_id = rs.getInt(4);
        vo.sc_content = rs.getString(5);
        vo.create_date = rs.getString(6);
    }
}
