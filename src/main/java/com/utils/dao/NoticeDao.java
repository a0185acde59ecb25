/*
 * Caches notices in the notice table, each with up to four image paths, a sound path with its
 * length, and the destination that decides which class sees it. insert and inserts keep one row
 * per nt_id by skipping ids already stored. getNotices pages through them newest id first,
 * optionally filtered for one class. createObject and doLoad override the DAO hooks that build and
 * fill a NoticeVo from a cursor row.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.NoticeVo;

import java.util.List;

/**
 * 通知的存取
 */
public class NoticeDao extends DAO
{
    public static String CREATE_TEMP_NOTICE = "alter table notice rename to _temp_notice";
    public static String DROP_TEMP_NOTICE = "DROP TABLE IF EXISTS _temp_notice";
    public static String INSERT_DATA = "insert into notice select * from _temp_notice";

    /**
     * nt_sound_length has no declared type, which SQLite accepts; doLoad reads it with getInt.
     */
    public static String CREATE = "create table if not exists notice("
            + "nt_id integer"
            + ",nt_title varchar(64)"
            + ",nt_content varchar(256)"
            + ",nt_image1 varchar(256)"
            + ",nt_image2 varchar(256)"
            + ",nt_image3 varchar(256)"
            + ",nt_image4 varchar(256)"
            + ",nt_sound varchar(256)"
            + ",nt_sound_length "
            + ",nt_user_id integer"
            + ",nt_dest_type integer"
            + ",nt_dest_id integer"
            + ",nt_class_id integer"
            + ",create_date varchar(32))";

    public NoticeDao(Context context)
    {
        super(context);
    }

    public void createTable()
    {
        this.doSQL(CREATE, new Object[0]);
    }

    public void clearData()
    {
        String sql = "delete from notice";
        this.doSQL(sql, new Object[0]);
    }

    public void insert(NoticeVo item)
    {
        //if exist then return
        int count = this.getCount("select count(*) count from notice where nt_id=?", new String[]{String.valueOf(item.nt_id)});
        // A stored notice is not refreshed, so later changes to the same nt_id are not saved here.
        if (count > 0)
            return;

        String sql = "insert into notice(nt_id,nt_title,nt_content,nt_image1,nt_image2"
                + ",nt_image3,nt_image4,nt_sound,nt_sound_length,nt_user_id,nt_dest_type,nt_dest_id"
                + ",nt_class_id,create_date)"
                + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // The fourteen values match the column list one for one, so the list, the placeholders and
        // this array must change together.
        this.doSQL(sql, new Object[]{
                        item.nt_id
                        , item.nt_title
                        , item.nt_content
                        , item.nt_image1
                        , item.nt_image2
                        , item.nt_image3
                        , item.nt_image4
                        , item.nt_sound
                        , item.nt_sound_length
                        , item.nt_user_id
                        , item.nt_dest_type
                        , item.nt_dest_id
                        , item.nt_class_id
                        , item.create_date
                }
        );
    }

    /**
     * 删除所有外发通知信息
     */
    public void deletes()
    {
        String sql = "delete from notice";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 插入外发通知信息
     */
    public void inserts(List<DataItem> items)
    {
        // Items must be NoticeVo; an nt_id repeated in the list is stored once.
        for (DataItem _item : items)
        {
            insert((NoticeVo) _item);
        }
    }

    /**
     * 得到外发通知
     */
    public NoticeVo getNotice(int ntId)
    {
        String sql = "select * from notice where nt_id=?";
        return (NoticeVo) this.doSelectObj(sql, new String[]{String.valueOf(ntId)}, 1);
    }

    /**
     * 取得外发通知列表,根据classId,-1则为全部
     */
    public List<DataItem> getNotices(int classId, int start, int end)
    {
        List<DataItem> list = null;
        String sql = "";
        // classId -1 returns all notices with no destination filter.
        if (classId == -1){
            // limit takes offset then count: start 0, end 20 gives the 20 highest nt_id values.
            sql = "select * from notice order by nt_id desc limit ?, ?";
            list = this.doSelectObjs(sql, new String[]{String.valueOf(start), String.valueOf(end)}, 1);
        }else{
            // Types 0 to 4 reach every class, and type 5 reaches only the class whose id is in
            // nt_dest_id. There is no other condition for the OR to mix with.
            sql = "select * from notice where nt_dest_type in(0,1,2,3,4) or (nt_dest_type=5 and nt_dest_id=?) order by nt_id desc limit ?, ?";
            list = this.doSelectObjs(sql, new String[]{String.valueOf(classId), String.valueOf(start), String.valueOf(end)}, 1);
        }
        return list;
    }

    @Override
    protected DataItem createObject()
    {
        return new NoticeVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int RSType) throws SQLException
    {
        NoticeVo vo = (NoticeVo) obj;
        // Indices 0 to 13 follow the CREATE column order exactly.
        vo.nt_id = rs.getInt(0);
        vo.nt_title = rs.getString(1);
        vo.nt_content = rs.getString(2);
        vo.nt_image1 = rs.getString(3);
        vo.nt_image2 = rs.getString(4);
        vo.nt_image3 = rs.getString(5);
        vo.nt_image4 = rs.getString(6);
        vo.nt_sound = rs.getString(7);
        vo.nt_sound_length = rs.getInt(8);
        vo.nt_user_id = rs.getInt(9);
        vo.nt_dest_type = rs.getInt(10);
        vo.nt_dest_id = rs.getInt(11);
        vo.nt_class_id = rs.getInt(12);
        vo.create_date = rs.getString(13);
    }
}
