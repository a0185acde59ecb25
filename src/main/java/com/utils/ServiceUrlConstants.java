package com.utils;

/**
 * 后台应用的url常量
 *
 */
public class ServiceUrlConstants {

    //教务模块
    public static final String SYLLABUS_URL = "http://203.0.113.15:83/service/Syllabus/";
    //用户中心模块
    public static final String USERCENTER_URL = "http://203.0.113.15:83/service/UserCenter/";
    //学生信息模块
    public static final String STUDENT_INFO_URL = "http://203.0.113.15:83/service/StudentInfo/";
    //在线考试模块
    public static final String EXAM_URL = "http://203.0.113.15:83/service/Exam/";
    //校园资源模块
    public static final String RESOURCE_URL = "http://203.0.113.15:83/service/Resource/";
    //互动模块聊天部分
    public static final String CHAT_URL = "http://203.0.113.15:83/service/Chat/";
    //互动模块投票部分
    public static final String VOTE_URL = "http://203.0.113.15:83/service/Vote/";
    //推送模块
    public static final String PUSH_URL = "http://203.0.113.15:83/service/Push/";

    //新闻模块
    public static final String NEWS_URL = "http://203.0.113.15:83/service/News/";
}
