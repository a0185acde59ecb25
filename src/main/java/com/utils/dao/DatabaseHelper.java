/*
 * Owns the app's SQLite file through one shared SQLiteOpenHelper and defines its schema. onCreate
 * creates each table from a DAO's CREATE string. onUpgrade keeps existing rows by renaming each
 * table, recreating it through onCreate, copying the rows back and dropping the renamed copy.
 * Every DAO gets its database from getInstance, so they all share one connection.
 */
package com.utils.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * SQLite 日志的标签
     */
    private final static String tag = DatabaseHelper.class.getSimpleName();
    /**
     * Opening a file stored with a lower version makes SQLiteOpenHelper call onUpgrade before
     * handing out the database.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "mmjy_v2.db";
    /**
     * 单例实例
     */
    private static DatabaseHelper instance = null;

    /**
     * Builds the helper on the first call and returns the same one afterwards; contexts passed in
     * later calls are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Closes the shared helper with its open database and clears the singleton, so the next
     * getInstance builds a new one. DAOs built earlier still hold the database object closed here.
     */
    public void closeSQLiteDatabase() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each CREATE uses "if not exists", which lets onUpgrade call this method again after
        // renaming the tables.
        Log.w(tag, "onCreate");
        db.execSQL(MessageAllDao.CREATE);
        db.execSQL(ContactDao.CREATE);
        db.execSQL(SyllabusDao.CREATE);
        db.execSQL(NewsDao.CREATE);
        db.execSQL(HomeWorkDao.CREATE);
        db.execSQL(NoticeDao.CREATE);
        db.execSQL(ChatClassDao.CREATE);
        db.execSQL(ChatFriendDao.CREATE);
        db.execSQL(ChatHelpDao.CREATE);
        db.execSQL(PollGroupDao.CREATE);
        db.execSQL(PollDao.CREATE);
        db.execSQL(PollChoiceDao.CREATE);
        db.execSQL(FavoriteDao.CREATE);
        db.execSQL(ClassInfoDao.CREATE);
        db.execSQL(DiaryDao.CREATE);
        db.execSQL(AdviceDao.CREATE);
        db.execSQL(AppraiseDao.CREATE);
        db.execSQL(ExamDao.CREATE);
        db.execSQL(HealthDao.CREATE);
        db.execSQL(CommonDao.CREATE);
        db.execSQL(NoticeReturnDao.CREATE);
        db.execSQL(StdInfoGroupDao.CREATE);
        db.execSQL(UpsDao.CREATE);
        db.execSQL(NewFriendHistoryDao.CREATE);
        db.execSQL(SoundDao.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Step one renames every table to a _temp_ name, freeing the names so onCreate builds each
        // table anew. Each table must exist in the old file, because renaming a missing table
        // raises an error. SQLiteOpenHelper runs onUpgrade in a transaction, so such an error
        // leaves the old schema as it was.
        db.execSQL(MessageAllDao.CREATE_TEMP_MESSAGE_ALL);
        db.execSQL(ContactDao.CREATE_TEMP_FRIENDS);
        db.execSQL(SyllabusDao.CREATE_TEMP_SYLLABUS);
        db.execSQL(NewsDao.CREATE_TEMP_NEWS);
        db.execSQL(HomeWorkDao.CREATE_TEMP_HOMEWORK);
        db.execSQL(NoticeDao.CREATE_TEMP_NOTICE);
        db.execSQL(ChatClassDao.CREATE_TEMP_CHAT_CLASS);
        db.execSQL(ChatFriendDao.CREATE_TEMP_CHAT_FRIEND);
        db.execSQL(ChatHelpDao.CREATE_TEMP_CHAT_HELP);
        db.execSQL(PollGroupDao.CREATE_TEMP_POLL_GROUP);
        db.execSQL(PollDao.CREATE_TEMP_POLL);
        db.execSQL(PollChoiceDao.CREATE_TEMP_POLL_CHOICE);
        db.execSQL(FavoriteDao.CREATE_TEMP_FAVORITE);
        db.execSQL(ClassInfoDao.CREATE_TEMP_CLASS_INFO);
        db.execSQL(DiaryDao.CREATE_TEMP_DIRAY);
        db.execSQL(AdviceDao.CREATE_TEMP_ADVICE);
        db.execSQL(AppraiseDao.CREATE_TEMP_APPRAISE);
        db.execSQL(ExamDao.CREATE_TEMP_EXAM);
        db.execSQL(HealthDao.CREATE_TEMP_HEALTH);
        db.execSQL(CommonDao.CREATE_TEMP_STD_COMMENT);
        db.execSQL(NoticeReturnDao.CREATE_TEMP_NOTICERETURN);
        db.execSQL(StdInfoGroupDao.CREATE_TEMP_STDINFO_GROUP);
        db.execSQL(UpsDao.CREATE_TEMP_STD_UPS);
        db.execSQL(NewFriendHistoryDao.CREATE_TEMP_NEWFRIENDS);
        db.execSQL(SoundDao.CREATE_TEMP_SOUND_RECORD);
        onCreate(db);
        // insert ... select * matches columns by position, so each new table needs the same column
        // count as its renamed copy; adding a column to a CREATE string makes its copy statement
        // fail.
        db.execSQL(MessageAllDao.INSERT_DATA);
        db.execSQL(ContactDao.INSERT_DATA);
        db.execSQL(SyllabusDao.INSERT_DATA);
        db.execSQL(NewsDao.INSERT_DATA);
        db.execSQL(HomeWorkDao.INSERT_DATA);
        db.execSQL(NoticeDao.INSERT_DATA);
        db.execSQL(ChatClassDao.INSERT_DATA);
        db.execSQL(ChatFriendDao.INSERT_DATA);
        db.execSQL(ChatHelpDao.INSERT_DATA);
        db.execSQL(PollGroupDao.INSERT_DATA);
        db.execSQL(PollDao.INSERT_DATA);
        db.execSQL(PollChoiceDao.INSERT_DATA);
        db.execSQL(FavoriteDao.INSERT_DATA);
        db.execSQL(ClassInfoDao.INSERT_DATA);
        db.execSQL(DiaryDao.INSERT_DATA);
        db.execSQL(AdviceDao.INSERT_DATA);
        db.execSQL(AppraiseDao.INSERT_DATA);
        db.execSQL(ExamDao.INSERT_DATA);
        db.execSQL(HealthDao.INSERT_DATA);
        db.execSQL(CommonDao.INSERT_DATA);
        db.execSQL(NoticeReturnDao.INSERT_DATA);
        db.execSQL(StdInfoGroupDao.INSERT_DATA);
        db.execSQL(UpsDao.INSERT_DATA);
        db.execSQL(NewFriendHistoryDao.INSERT_DATA);
        db.execSQL(SoundDao.INSERT_DATA);

        // Drops the renamed copies once their rows are copied; IF EXISTS keeps a missing temp
        // table from raising an error.
        db.execSQL(MessageAllDao.DROP_TEMP_MESSAGE_ALL);
        db.execSQL(ContactDao.DROP_TEMP_FRIENDS);
        db.execSQL(SyllabusDao.DROP_TEMP_SYLLABUS);
        db.execSQL(NewsDao.DROP_TEMP_NEWS);
        db.execSQL(HomeWorkDao.DROP_TEMP_HOMEWORK);
        db.execSQL(NoticeDao.DROP_TEMP_NOTICE);
        db.execSQL(ChatClassDao.DROP_TEMP_CHAT_CLASS);
        db.execSQL(ChatFriendDao.DROP_TEMP_CHAT_FRIEND);
        db.execSQL(ChatHelpDao.DROP_TEMP_CHAT_HELP);
        db.execSQL(PollGroupDao.DROP_TEMP_POLL_GROUP);
        db.execSQL(PollDao.DROP_TEMP_POLL);
        db.execSQL(PollChoiceDao.DROP_TEMP_POLL_CHOICE);
        db.execSQL(FavoriteDao.DROP_TEMP_FAVORITE);
        db.execSQL(ClassInfoDao.DROP_TEMP_CLASS_INFO);
        db.execSQL(DiaryDao.DROP_TEMP_DIRAY);
        db.execSQL(AdviceDao.DROP_TEMP_ADVICE);
        db.execSQL(AppraiseDao.DROP_TEMP_APPRAISE);
        db.execSQL(ExamDao.DROP_TEMP_EXAM);
        db.execSQL(HealthDao.DROP_TEMP_HEALTH);
        db.execSQL(CommonDao.DROP_TEMP_STD_COMMENT);
        db.execSQL(NoticeReturnDao.DROP_TEMP_NOTICERETURN);
        db.execSQL(StdInfoGroupDao.DROP_TEMP_STDINFO_GROUP);
        db.execSQL(UpsDao.DROP_TEMP_STD_UPS);
        db.execSQL(NewFriendHistoryDao.DROP_TEMP_NEWFRIENDS);
        db.execSQL(SoundDao.DROP_TEMP_SOUND_RECORD);

    }

}
