/*
 * Stores class information posts in the SQLite table class_info and maps its rows to ClassInfoVo
 * objects through the shared DAO helpers. Writes bind twelve values in column order, while reads
 * use select * and doLoad copies columns by position. The CREATE column order, the insert list and
 * doLoad's indexes must therefore stay in step. DatabaseHelper.onUpgrade runs the three table-copy
 * statements around onCreate to carry rows into a freshly created table.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.ClassInfoVo;

import java.util.List;

public class ClassInfoDao extends DAO {
    /**
     * Renaming the live table frees the name, so onCreate's "if not exists" builds a new
     * class_info. INSERT_DATA then copies rows back by position with select *, which works only
     * while both tables have the same number of columns.
     */
    public static String CREATE_TEMP_CLASS_INFO = "alter table class_info rename to _temp_class_info";
    public static String DROP_TEMP_CLASS_INFO = "DROP TABLE IF EXISTS _temp_class_info";
    public static String INSERT_DATA = "insert into class_info select * from _temp_class_info";
    /**
     * ci_content has no declared type, so SQLite gives its values no type affinity. No column is a
     * key, so two rows can share a ci_id.
     */
    public static String CREATE = "create table if not exists class_info("
            + "ci_id integer," +//信息ID
            "ci_title varchar(256)," + //标题
            "ci_content," + //内容
            "ci_image1 varchar(256)," + //图片1
            "ci_image2 varchar(256)," + //图片2
            "ci_image3 varchar(256)," + //图片3
            "ci_image4 varchar(256)," + //图片4
            "ci_image5 varchar(256)," + //图片5
            "ci_image6 varchar(256)," + //图片6
            "class_id integer," + //班级ID
            "user_id integer," + //发布人ID
            "ci_date varchar(32)" + ")";

    public ClassInfoDao(Context context) {
        super(context);
    }

    public void createTable() {
        doSQL(CREATE, new Object[]{});
    }

    public void clearData() {
        doSQL("delete from class_info", new Object[]{});
    }

    public void insert(ClassInfoVo item) {

        String sql = "insert into class_info(ci_id,ci_title,ci_content,ci_image1,ci_image2,ci_image3,ci_image4,ci_image5,ci_image6,class_id,user_id,ci_date) values(?,?,?,?,?,?,?,?,?,?,?,?)";
        // The order here must match the column list above; a swap stores values in the wrong
        // columns without any error.
        Object[] values = new Object[]{item.ci_id, item.ci_title, item.ci_content, item.ci_image1,
                item.ci_image2, item.ci_image3, item.ci_image4, item.ci_image5, item.ci_image6,
                item.class_id, item.user_id, item.ci_date};
        doSQL(sql, values);
    }
    public void delete(int id) {
        String sql = "delete from class_info where ci_id=?";
        doSQL(sql, new Object[]{id});
    }
    public void deletesByClass(int class_id) {
        String sql = "delete from class_info where class_id=?";
        doSQL(sql, new Object[]{class_id});
    }
    public void deletes() {
        String sql = "delete from class_info ";
        doSQL(sql, new Object[]{});
    }
    /**
     * Each element must be a ClassInfoVo or the cast throws ClassCastException. Rows are added one
     * by one with no duplicate check, so repeating an item adds another row.
     */
    public void inserts(List<DataItem> items) {
        for(DataItem _item: items){
            ClassInfoVo item = (ClassInfoVo)_item;
            insert(item);
        }
    }

    private int getClassInfoCount(int id) {
        String sql = "select count(*) count from class_info where ci_id=?";
        return getCount(sql, new String[]{String.valueOf(id)});
    }

    /**
     * Returns null when no row has this ci_id; when several rows match, only the first is loaded.
     */
    public ClassInfoVo getClassInfo(int id) {
        String sql = "select * from class_info where ci_id =?";
        return (ClassInfoVo) doSelectObj(sql, new String[]{String.valueOf(id)}, 1);
    }
    /**
     * A classId of -1 drops the class filter and an empty or null searchText drops the title
     * filter, giving four query shapes. Rows come newest ci_id first. start and end fill SQLite's
     * LIMIT offset,count, so end is a row count: start 20, end 20 returns rows 21 to 40.
     */
    public List<DataItem> getClassInfos(int classId, String searchText, int start, int end){
        List<DataItem> list;
        if(searchText!=null&&searchText.length()>0){
            if(classId == -1){
                // The % on both sides makes LIKE match the text anywhere in the title.
                searchText = "%"+searchText+"%";

                String sql = "select * from class_info where ci_title like ?  order by ci_id desc limit ?,?";
                list = doSelectObjs(sql,
                        new String[]{searchText, String.valueOf(start), String.valueOf(end)}, 1);
            }else{
                searchText = "%"+searchText+"%";
                String sql = "select * from class_info where ci_title like ? and class_id=? order by ci_id desc limit ?,?";
                list = doSelectObjs(sql,
                        new String[]{searchText, String.valueOf(classId), String.valueOf(start), String.valueOf(end)}, 1);
            }
        }else{
            if(classId == -1){
                String sql = "select * from class_info order by ci_id desc limit ?,?";
                list = doSelectObjs(sql, new String[]{ String.valueOf(start), String.valueOf(end)}, 1);
            }else{
                String sql = "select * from class_info where class_id=? order by ci_id desc limit ?,?";
                list = doSelectObjs(sql, new String[]{String.valueOf(classId), String.valueOf(start), String.valueOf(end)}, 1);
            }
        }
        return list;
    }


    @Override
    protected DataItem createObject() {
        return new ClassInfoVo();
    }

    @Override
    protected void doLoad(DataItem obj, Cursor rs, int flag) throws SQLException {
        ClassInfoVo item = (ClassInfoVo) obj;
        // Every query in this class passes flag 1; any other flag returns an unfilled ClassInfoVo.
        switch(flag){
            case 1:
                item.ci_id = rs.getInt(0);
                item.ci_title = rs.getString(1);
                item.ci_content = rs.getString(2);
                item.ci_image1 = rs.getString(3);
                item.ci_image2 = rs.getString(4);
                item.ci_image3 = rs.getString(5);
                item.ci_image4 = rs.getString(6);
                item.ci_image5 = rs.getString(7);
                item.ci_image6 = rs.getString(8);
                item.class_id = rs.getInt(9);
                item.user_id = rs.getInt(10);
                item.ci_date = rs.getString(11);
                break;
            default:
                break;
        }
    }
}
