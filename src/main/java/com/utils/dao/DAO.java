/*
 * Base class for the table DAOs: each subclass supplies SQL and a row mapping, and this class runs
 * the statements on a writable SQLite database from the shared DatabaseHelper. Queries walk a
 * Cursor and call load, which gets a blank object from createObject and fills it with doLoad using
 * the caller's flag. Most helpers print SQL errors and return null, 0 or an empty list instead of
 * throwing.
 */
package com.utils.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.utils.Mlog;
import com.utils.vo.DataItem;

import java.util.ArrayList;
import java.util.List;

public abstract class DAO {
    protected Context context;
    protected SQLiteDatabase sqliteDatabase;
    protected DatabaseHelper dbHelper;

    /**
     * getWritableDatabase runs the helper's onCreate or onUpgrade on first open, so the first DAO
     * built may set up the whole schema.
     */
    public DAO(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        sqliteDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Loads only the first row; returns null when there are no rows or SQLException is thrown. The
     * finally block closes the cursor even if doLoad fails.
     */
    public DataItem doSelectObj(String sql, String[] args, int flag) {
        DataItem result = null;
        try {
            if (sqliteDatabase != null) {
                Cursor rs = sqliteDatabase.rawQuery(sql, args);
                try {
                    rs.moveToFirst();
                    if (!rs.isAfterLast()) {
                        result = load(rs, flag);
                    }
                } finally {
                    rs.close();
                }
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
        return result;
    }

    /**
     * Returns column 0 of the first row, which is where the count(*) queries put their result; 0
     * when there is no row or on error.
     */
    public int getCount(String sql, String[] args) {
        int result = 0;
        try {
            if (sqliteDatabase != null) {
                Cursor rs = sqliteDatabase.rawQuery(sql, args);
                rs.moveToFirst();
                if (!rs.isAfterLast()) {
                    result = rs.getInt(0);
                }
                rs.close();
            }
        } catch (SQLException se) {
            se.printStackTrace();
        }
        return result;
    }

    /**
     * If an exception is thrown partway, the rows loaded before it stay in the returned list.
     */
    public List<DataItem> doSelectObjs(String sql, String[] args, int flag) {
        Mlog.v("sql executeion", sql);
        List<DataItem> result = new ArrayList<DataItem>();
        try {
            if (sqliteDatabase != null) {
                Cursor rs = sqliteDatabase.rawQuery(sql, args);
                try {
                    rs.moveToFirst();
                    while (!rs.isAfterLast()) {
                        DataItem vo = load(rs, flag);
                        result.add(vo);
                        rs.moveToNext();
                    }
                } finally {
                    rs.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns whether the query yields any row. Unlike the other helpers, it lets SQLException
     * reach the caller.
     */
    public boolean doSelect(String sql, String[] args) {
        Mlog.v("sql executeion", sql);
        boolean hasDate = true;
        if (sqliteDatabase != null) {
            Cursor rs = sqliteDatabase.rawQuery(sql, args);
            if (rs != null && rs.getCount() > 0) {
                hasDate = true;
            } else {
                hasDate = false;
            }
            if (rs != null) {
                rs.close();
            }

        }
        return hasDate;
    }

    /**
     * 装载对象数据
     */
    protected DataItem load(Cursor rs, int flag) {
        DataItem result = createObject();
        doLoad(result, rs, flag);
        return result;
    }

    /**
     * Errors are printed and swallowed, so callers cannot tell whether the statement ran.
     */
    public void doSQL(String sql, Object[] bindArgs) {
        Mlog.v("sql executeion", sql);
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.execSQL(sql, bindArgs);
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }
    }

    /**
     * Runs SQL that takes no arguments, such as create table or delete.
     */
    public void doSQL(String sql) {
        doSQL(sql, new Object[0]);
    }

    /**
     * sql执行..并产生自增长的id
     */
    public int doSQLSequence(String sql, String tableName) {
        // last_insert_rowid() is kept per connection, not per table. Selecting it from tableName
        // yields one copy per table row, and the first copy is read. The result is 0 if the table
        // is empty, there is no database or the statement fails.
        Mlog.v("sql executeion", sql);
        try {
            if (sqliteDatabase != null) {
                sqliteDatabase.execSQL(sql);
                int i = 0;
                Cursor rs = sqliteDatabase.rawQuery(
                        "select last_insert_rowid() from " + tableName, null);
                rs.moveToFirst();
                if (!rs.isAfterLast()) {
                    i = rs.getInt(0);
                }
                rs.close();

                return i;
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
        }
        return 0;
    }

    protected abstract DataItem createObject();

    protected abstract void doLoad(DataItem obj, Cursor rs, int flag)
            throws SQLException;
}
