/*
 * Stores replies in noticereturn, each tied to its parent item by the pair newsId and newsType.
 * insert and inserts keep one row per nr_id by skipping ids already stored. getNoticeReturns pages
 * through the replies of one parent, newest nr_id first. createObject and doLoad override the DAO
 * hooks that build and fill a NoticeReturnVo from a cursor row.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.NoticeReturnVo;

import java.util.List;

/**
 * 通知回复的存取
 */
public class NoticeReturnDao extends DAO
{

    public static String CREATE_TEMP_NOTICERETURN = "alter table noticereturn rename to _temp_noticereturn";
    public static String DROP_TEMP_NOTICERETURN = "DROP TABLE IF EXISTS _temp_noticereturn";
    public static String INSERT_DATA = "insert into noticereturn select * from _temp_noticereturn";

    public static String CREATE = "create table if not exists noticereturn("
            + " nr_id integer"
            + ",nr_content varchar(256)"
            + ", nr_user_id integer"
            + ",nr_class_name varchar(256)"
            + ",nr_date varchar(256)"
            + ",newsId integer"
            + ",newsType integer )";

    public NoticeReturnDao(Context context)
    {
        super(context);
    }

    public void createTable()
    {
        this.doSQL(CREATE, new Object[0]);
    }

    public void clearData()
    {
        String sql = "delete from noticereturn";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 插入插入回复信息
     */
    public void insert(NoticeReturnVo item)
    {
        //if exist then return
        int count = this.getCount("select count(*) count from noticereturn where nr_id=?", new String[]{String.valueOf(item.nr_id)});
        // A stored reply is left as is, even if its content has changed.
        if (count > 0)
            return;

        String sql = "insert into noticereturn(nr_id,nr_content,nr_user_id,nr_class_name,nr_date,newsId,newsType ) values(?,?,?,?,?,?,? )";
        this.doSQL(sql, new Object[]{item.nr_id, item.nr_content, item.nr_user_id, item.nr_class_name, item.nr_date, item.newsId, item.newsType});
    }

    public void deletes()
    {
        String sql = "delete from noticereturn";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * 插入外发回复信息
     */
    public void inserts(List<DataItem> items)
    {
        // Items must be NoticeReturnVo; an nr_id repeated in the list is stored once.
        for (DataItem _item : items)
        {
            insert((NoticeReturnVo) _item);
        }
    }

    /**
     * 得到外发回复
     */
    public NoticeReturnVo getNoticeReturn(int nr_id)
    {
        String sql = "select * from noticereturn where nr_id=?";
        return (NoticeReturnVo) this.doSelectObj(sql, new String[]{String.valueOf(nr_id)}, 1);
    }

    /**
     * 得到回复列表
     */
    public List<DataItem> getNoticeReturns(int newsid,int newtype, int start, int end)
    {
        // Both newsId and newsType must match, so replies to different kinds of parent that share
        // an id stay apart. limit takes offset then count, so start 10, end 10 gives the 11th to
        // 20th newest replies.
        String sql = "select * from noticereturn where newsId=? and newsType=?  order by nr_id desc limit ?, ?";
        return this.doSelectObjs(sql, new String[]{String.valueOf(newsid),String.valueOf(newtype), String.valueOf(start), String.valueOf(end)}, 1);
    }

    @Override
    protected DataItem createObject()
    {
        return new NoticeReturnVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int RSType) throws SQLException
    {
        NoticeReturnVo vo = (NoticeReturnVo) obj;
        // Indices 0 to 6 follow the CREATE column order.
        vo.nr_id = rs.getInt(0);
        vo.nr_content = rs.getString(1);
        vo.nr_user_id = rs.getInt(2);
        vo.nr_class_name = rs.getString(3);
        vo.nr_date = rs.getString(4);
        vo.newsId = rs.getInt(5);
        vo.newsType = rs.getInt(6);
    }
}
