/*
 * Caches news items in the news table, each tagged with a news_type that the caller passes in.
 * insert and insertNewses skip any item whose news_id is already stored. getNews pages through one
 * type, optionally filtered by a title search and by destination for a class. createObject and
 * doLoad override the DAO hooks that build and fill a NewsVo from a cursor row.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.NewsVo;

import java.util.List;

/**
 * 新闻的存取
 */
public class NewsDao extends DAO
{
    public static String CREATE_TEMP_NEWS = "alter table news rename to _temp_news";
    public static String DROP_TEMP_NEWS = "DROP TABLE IF EXISTS _temp_news";
    public static String INSERT_DATA = "insert into news select * from _temp_news";


    public static String CREATE = "create table if not exists news("
            + "news_type integer"
            + ", news_id integer"
            + ", news_title varchar(128)"
            + ", news_subtitle varchar(512)"
            + ", news_image varchar(256)"
            + ", news_dest_type integer"
            + ", news_dest_id integer"
            + ", news_url varchar(256)"
            + ",publish_date varchar(32))";

    public NewsDao(Context context)
    {
        super(context);
    }

    public void createTable()
    {
        this.doSQL(CREATE, new Object[0]);
    }

    public void clearData()
    {
        String sql = "delete from news";
        this.doSQL(sql, new Object[0]);
    }

    /**
     * news_type comes from the argument rather than the item, and doLoad never reads it back into
     * NewsVo.
     */
    public void insert(NewsVo item, int news_type)
    {
        //if exist then return
        int count = this.getCount("select count(*) count from news where news_id=?", new String[]{String.valueOf(item.news_id)});
        // The check ignores news_type, so an id already stored under one type is not added under
        // another.
        if (count > 0)
            return;

        String sql = "insert into news(news_type,news_id,news_title,news_subtitle,news_image"
                + ",news_dest_type,news_dest_id,news_url,publish_date)"
                + " values(?,?,?,?,?,?,?,?,?)";
        this.doSQL(sql, new Object[]{news_type
                , item.news_id
                , item.news_title
                , item.news_subtitle
                , item.news_image
                , item.news_dest_type
                , item.news_dest_id
                , item.news_url
                , item.publish_date});
    }

    public void delete(int type_id, int id)
    {
        String sql = "delete from news where news_type=? and news_id=?";
        this.doSQL(sql, new Object[]{type_id, id});
    }

    /**
     * 根据类型新闻公告,群通知等类型来删除。
     */
    public void deletesByType(int type_id)
    {
        String sql = "delete from news where news_type=? ";
        this.doSQL(sql, new Object[]{type_id});
    }

    /**
     * 插入新闻公告,群通知等信息
     */
    public void insertNewses(List<DataItem> items, int type_id)
    {
        // Each item must be a NewsVo or the cast throws. A news_id repeated in the list is stored
        // only the first time.
        for (DataItem _item : items)
        {
            insert((NewsVo) _item, type_id);
        }
    }

    /**
     * 获取新闻公告,群通知等信息,根据type_id
     */
    public List<DataItem> getNews(int classId, int news_type, String searchText, int start, int end)
    {
        String sql = "";
        List<DataItem> list = null;
        // A null or empty searchText means no title filter.
        if (searchText != null && searchText.length() > 0)
        {
            if (classId == -1)
            {
                // The % on both sides makes LIKE match the text anywhere in the title.
                searchText = "%" + searchText + "%";
                // SQLite reads limit a, b as offset a and row count b, so end is a count: start
                // 20, end 10 returns rows 21 to 30. There is no order by, so the rows that fall in
                // a page are not fixed.
                sql = "select * from news where news_title like ? and news_type=? limit ?, ?";
                list = this.doSelectObjs(sql, new String[]{searchText, String.valueOf(news_type), String.valueOf(start), String.valueOf(end)}, 1);
            }
            else
            {
                searchText = "%" + searchText + "%";
                // Destination types 0 to 4 always pass, and type 5 passes only when news_dest_id
                // equals classId. For classId 7, a type-5 item aimed at class 3 is hidden. The
                // outer parentheses keep the OR from bypassing the title and type conditions.
                sql = "select * from news where (news_dest_type=0 or news_dest_type=1 or news_dest_type=2 or news_dest_type=3 or news_dest_type=4 or (news_dest_type=5 and news_dest_id=?))and news_title like ? and news_type=? limit ?, ?";
                list = this.doSelectObjs(sql, new String[]{String.valueOf(classId), searchText, String.valueOf(news_type), String.valueOf(start), String.valueOf(end)}, 1);
            }
        }
        else
        {
            // classId -1 means no destination filter.
            if (classId == -1)
            {
                sql = "select * from news where news_type=? limit ?, ?";
                list = this.doSelectObjs(sql, new String[]{String.valueOf(news_type), String.valueOf(start), String.valueOf(end)}, 1);
            }
            else
            {
                sql = "select * from news where (news_dest_type=0 or news_dest_type=1 or news_dest_type=2 or news_dest_type=3 or news_dest_type=4 or (news_dest_type=5 and news_dest_id=?)) and news_type=? limit ?, ?";
                list = this.doSelectObjs(sql, new String[]{String.valueOf(classId), String.valueOf(news_type), String.valueOf(start), String.valueOf(end)}, 1);
            }
        }
        return list;
    }

    /**
     * 得到新闻公告,群通知等信息
     */
    public NewsVo getNews(int newsId)
    {
        String sql = "select * from news where news_id=?";
        // Looks up by news_id alone, which insert keeps to one row per id.
        return (NewsVo) this.doSelectObj(sql, new String[]{String.valueOf(newsId)}, 1);
    }

    @Override
    protected DataItem createObject()
    {
        return new NewsVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int RSType) throws SQLException
    {
        NewsVo vo = (NewsVo) obj;
        // Index 0 holds news_type, which is not copied into the object, so reading starts at 1.
        vo.news_id = rs.getInt(1);
        vo.news_title = rs.getString(2);
        vo.news_subtitle = rs.getString(3);
        vo.news_image = rs.getString(4);
        vo.news_dest_type = rs.getInt(5);
        vo.news_dest_id = rs.getInt(6);
        vo.news_url = rs.getString(7);
        vo.publish_date = rs.getString(8);
    }
}
