/*
 * Keeps refresh timestamps for each feature, plus poll-vote markers, in the SharedPreferences
 * given to the constructor. Each setter writes one string under a fixed key and commits. The
 * matching getter reads the same key and returns "" if it was never set, so callers can treat ""
 * as never refreshed. Syllabus, class-chat, group-chat and poll keys append an integer id, which
 * gives one entry per id. clearVoted scans every stored key and resets the poll and class-chat
 * entries together.
 */
package com.utils;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class MfConstants {

    /**
     * Every method reads and writes through this one instance, so other code sharing these
     * preferences sees the same keys.
     */
    private SharedPreferences sharedPreferences;

    public MfConstants(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * 获取课程表和作息时间的更新数据
     * @return String
     */
    public String getSyllabusRefreshDate(int classID) {
        // classID 12 gives the key "SYLLABUS_REFRESH_DATE_12", so each class keeps its own date.
        // The key must match the one built in setSyllabusRefreshDate exactly.
        String SYLLABUS_REFRESH_DATE = "SYLLABUS_REFRESH_DATE_" + classID;
        return sharedPreferences.getString(SYLLABUS_REFRESH_DATE, "");
    }

    /**
     * 设置作业的更新数据
     * @param date
     */
    public void setHomeWorkRefreshDate(String date) {
        // The same key literal is repeated in getHomeWorkRefreshDate, and the two must stay
        // identical or the getter keeps returning "". commit() writes synchronously, and its
        // boolean result is not checked.
        String HOMEWORK_REFRESH_DATE = "HOMEWORK_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(HOMEWORK_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取作业的更新数据
     * @return String
     */
    public String getHomeWorkRefreshDate() {
        // Returns "" until setHomeWorkRefreshDate has stored a date.
        String HOMEWORK_REFRESH_DATE = "HOMEWORK_REFRESH_DATE";
        return sharedPreferences.getString(HOMEWORK_REFRESH_DATE, "");
    }

    /**
     * 设置通知的更新数据
     * @param date
     */
    public void setNoticeRefreshDate(String date) {
        // Uses the same key as getNoticeRefreshDate.
        String NOTICE_REFRESH_DATE = "NOTICE_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(NOTICE_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取通知公告的更新数据
     * @return String
     */
    public String getNoticeRefreshDate() {
        String NOTICE_REFRESH_DATE = "NOTICE_REFRESH_DATE";
        return sharedPreferences.getString(NOTICE_REFRESH_DATE, "");
    }

    /**
     * 设置投票的更新数据
     * @param date
     */
    public void setVoteRefreshDate(String date) {
        // This single key is separate from the per-poll voted markers and is not touched by
        // clearVoted.
        String VOTE_REFRESH_DATE = "VOTE_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(VOTE_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取投票的更新数据
     * @return String
     */
    public String getVoteRefreshDate() {
        String VOTE_REFRESH_DATE = "VOTE_REFRESH_DATE";
        return sharedPreferences.getString(VOTE_REFRESH_DATE, "");
    }

    /**
     * 设置班级信息的更新数据
     * @param date
     */
    public void setClassInfoRefreshDate(String date) {
        // Uses the same key as getClassInfoRefreshDate.
        String CLASSINFO_REFRESH_DATE = "CLASSINFO_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(CLASSINFO_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取班级信息的更新数据
     * @return String
     */
    public String getClassInfoRefreshDate() {
        String CLASSINFO_REFRESH_DATE = "CLASSINFO_REFRESH_DATE";
        return sharedPreferences.getString(CLASSINFO_REFRESH_DATE, "");
    }

    /**
     * 设置考试成绩的更新数据
     * @param date
     */
    public void setExamRefreshDate(String date) {
        // Writes the key that getExamRefreshDate, further down, reads.
        String EXAM_REFRESH_DATE = "EXAM_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(EXAM_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取健康信息的更新数据
     * @return String
     */
    public String getHelthRefreshDate() {
        // The key spelling HELTH must match the one in setHelthRefreshDate.
        String HELTH_REFRESH_DATE = "HELTH_REFRESH_DATE";
        return sharedPreferences.getString(HELTH_REFRESH_DATE, "");
    }

    /**
     * 设置健康信息的更新数据
     * @param date
     */
    public void setHelthRefreshDate(String date) {
        String HELTH_REFRESH_DATE = "HELTH_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(HELTH_REFRESH_DATE, date);
        edt.commit();
    }
    /**
     * 获取祝福语的刷新时间
     * @return
     */
    public String  getWishRefreshDate(){
        // Returns "" until setWishRefreshDate has run.
        String WISH_REFRESH_DATE  = "WISH_REFRESH_DATE";
        return sharedPreferences.getString(WISH_REFRESH_DATE, "");
    }

    /**
     * 设置祝福语的刷新时间
     * @param date
     */
    public void setWishRefreshDate(String date) {
        String WISH_REFRESH_DATE  = "WISH_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(WISH_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取成长评价的刷新时间
     * @return
     */
    public String  getReviewRefreshDate(){
        // Uses the same key as setReviewRefreshDate.
        String  REVIEW_REFRESH_DATE  = "REVIEW_REFRESH_DATE";
        return sharedPreferences.getString(REVIEW_REFRESH_DATE, "");
    }

    /**
     * 设置成长评价的刷新时间
     * @param date
     */
    public void setReviewRefreshDate(String date) {
        String  REVIEW_REFRESH_DATE = "REVIEW_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(REVIEW_REFRESH_DATE, date);
        edt.commit();
    }
    /**
     * 获取考试成绩的更新数据
     * @return String
     */
    public String getExamRefreshDate() {
        String EXAM_REFRESH_DATE = "EXAM_REFRESH_DATE";
        return sharedPreferences.getString(EXAM_REFRESH_DATE, "");
    }

    /**
     * 设置全球新闻的更新数据
     * @param date
     */
    public void setGlbNewsRefreshDate(String date) {
        // Uses the same key as getGlbNewsRefreshDate.
        String GLB_NEWS_REFRESH_DATE = "GLB_NEWS_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(GLB_NEWS_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取全球新闻的更新数据
     * @return String
     */
    public String getGlbNewsRefreshDate() {
        String GLB_NEWS_REFRESH_DATE = "GLB_NEWS_REFRESH_DATE";
        return sharedPreferences.getString(GLB_NEWS_REFRESH_DATE, "");
    }

    /**
     * 设置同城新闻的更新时间
     * @param date
     */
    public void setLocalNewsRefreshDate(String date) {
        // Uses the same key as getLocalNewsRefreshDate.
        String LOCAL_NEWS_REFRESH_DATE = "LOCAL_NEWS_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(LOCAL_NEWS_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取同城新闻的更新时间
     * @return
     */
    public String getLocalNewsRefreshDate(){
        String LOCAL_NEWS_REFRESH_DATE  = "LOCAL_NEWS_REFRESH_DATE";
        return sharedPreferences.getString(LOCAL_NEWS_REFRESH_DATE, "");
    }

    /**
     * 设置随堂日记的更新时间
     */
    public void setDirayRefreshDate(String date) {
        // setDirayRefreshDate and getDiaryRefreshDate share the DIARY_REFRESH_DATE key.
        String DIARY_REFRESH_DATE = "DIARY_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(DIARY_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取随堂日记的更新时间
     * @return
     */
    public String  getDiaryRefreshDate(){
        String DIARY_REFRESH_DATE  = "DIARY_REFRESH_DATE";
        return sharedPreferences.getString(DIARY_REFRESH_DATE, "");
    }

    /**
     * 设置课程表和作息时间的更新数据
     * @param date
     */
    public void setSyllabusRefreshDate(String date, int classID) {

        // The date comes first and the id second. The id is appended exactly as in
        // getSyllabusRefreshDate.
        String SYLLABUS_REFRESH_DATE = "SYLLABUS_REFRESH_DATE_" + classID;
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(SYLLABUS_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 获取好友信息的刷新时间
     * @return String
     */
    public  String  getFriendChatRefreshDate(){
        // A single key, not split by id.
        String FRIEND_CHAT_REFRESH_DATE  = "FRIEND_CHAT_REFRESH_DATE";
        return sharedPreferences.getString(FRIEND_CHAT_REFRESH_DATE, "");
    }

    /**
     * 设置好友信息的刷新时间
     * @param date
     */
    public void setFriendChatRefreshDate(String date) {
        String FRIEND_CHAT_REFRESH_DATE  = "FRIEND_CHAT_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(FRIEND_CHAT_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * get时间轴的刷新时间
     * @param classId
     * @return
     */
    public String  getClassChatRefreshDate(int classId){
        // classId 7 gives "CLASS_CHAT_REFRESH_DATE_7". clearVoted blanks every key with this
        // prefix, so afterwards this returns "" for every class.
        String  CLASS_CHAT_REFRESH_DATE  = "CLASS_CHAT_REFRESH_DATE_" + classId;
        return sharedPreferences.getString(CLASS_CHAT_REFRESH_DATE, "");
    }

    /**
     *  set时间轴的刷新时间
     * @param date
     */
    public void setClassChatRefreshDate(String date, int classID) {
        String CLASS_CHAT_REFRESH_DATE  = "CLASS_CHAT_REFRESH_DATE_" + classID;
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(CLASS_CHAT_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * get角色通讯录刷新时间
     * @param groupId
     * @return
     */
    public String  getGroupChatRefreshDate(int groupId){
        // This key is per group, and unlike the class-chat keys it is not reset by clearVoted.
        String  GROUP_CHAT_REFRESH_DATE  = "GROUP_CHAT_REFRESH_DATE_" + groupId;
        return sharedPreferences.getString(GROUP_CHAT_REFRESH_DATE, "");
    }

    /**
     * set角色通讯录刷新时间
     * @param groupId
     */
    public void setGroupChatRefreshDate(String date, int groupId) {
        String  GROUP_CHAT_REFRESH_DATE = "GROUP_CHAT_REFRESH_DATE_" + groupId;
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(GROUP_CHAT_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * get求助的刷新时间
     * @return
     */
    public String  getHelpChatRefreshDate(){
        // Uses the same key as setHelpChatRefreshDate.
        String  HELP_CHAT_REFRESH_DATE  = "HELP_CHAT_REFRESH_DATE";
        return sharedPreferences.getString(HELP_CHAT_REFRESH_DATE, "");
    }

    /**
     * set求助刷新时间
     */
    public void setHelpChatRefreshDate(String date) {
        String  HELP_CHAT_REFRESH_DATE  = "HELP_CHAT_REFRESH_DATE";
        SharedPreferences.Editor edt = sharedPreferences.edit();
        edt.putString(HELP_CHAT_REFRESH_DATE, date);
        edt.commit();
    }

    /**
     * 设置某个活动已经投票
     * @param id
     */
    public void voted(int id) {
        SharedPreferences.Editor edt = sharedPreferences.edit();
        // id 5 stores 1 under "GROUP_POLL_VOTED_5". Voting again just rewrites 1.
        edt.putInt("GROUP_POLL_VOTED_" + id, 1);
        edt.commit();
    }

    /**
     * 判断是否投票
     * @param id
     * @return -1 没有获取到，0 否，1 是
     */
    public int getIsVoted(int id) {
        // -1 means the key was never written. clearVoted keeps existing keys with the value 0, so
        // a cleared poll reads 0, not -1.
        return sharedPreferences.getInt("GROUP_POLL_VOTED_" + id, -1);
    }

    /**
     * 清除所有投票、时间轴界面刷新记录
     */
    public void clearVoted() {
        // Edits go to a separate editor and apply only at commit, so the loop walks the keys as
        // they stood before any reset.
        Map<String, ?> map = sharedPreferences.getAll();
        Set<String> keys = map.keySet();
        SharedPreferences.Editor edt = sharedPreferences.edit();
        for (String key : keys) {
            if (key.startsWith("GROUP_POLL_VOTED_")) {
                // Poll entries are set to 0, not removed. Keys without either prefix, such as the
                // other refresh dates, are left unchanged.
                edt.putInt(key, 0);
            }else if(key.startsWith("CLASS_CHAT_REFRESH_DATE_")) {
                // The class-chat date becomes "", the same value a getter returns for a missing
                // key.
                edt.putString(key, "");
            }
        }
        // One commit applies all the resets together.
        edt.commit();
    }}
