/*
 * Central constants for the app: HTTP base URLs for each backend service, a raw socket host and
 * port, two web page addresses, one image address and the SharedPreferences key names for message
 * alert settings. Each service URL is a full literal string rather than being built from the host
 * and port pieces.
 */
package com.android.miaomiaojy.model;

public class Constants {

    /**
     * HTTP_URL and HTTP_PORT are separate pieces, but the service URLs below repeat host and port
     * inline, so moving the server means editing every string; note too that HEALTH_URL holds the
     * same path as STUDENT_INFO_URL.
     */
    public static final String HTTP_URL = "http://203.0.113.10";
    public static final String HTTP_PORT = ":83";

    /**
     * 试卷服务
     */
    public static final String EXAM_URL = "http://203.0.113.10:83/service/Exam/";
    /**
     * 新闻公告服务
     */
    public static final String NEWS_URL = "http://203.0.113.10:83/service/News/";
    /**
     * 用户中心服务
     */
    public static final String USERCENTER_URL = "http://203.0.113.10:83/service/UserCenter/";
    /**
     * 推送服务
     */
    public static final String PUSH_URL = "http://203.0.113.10:83/service/Push/";
    /**
     * 课程表服务
     */
    public static final String SYLLABUS_URL = "http://203.0.113.10:83/service/Syllabus/";


    /**
     * 提示模块 获取家长评论信息接口 & 上传家长提示信息
     */
    public static final String REVIEW_URL = "http://203.0.113.10:83/service/prompt/appraise/";
    /**
     * Holds the same string as REVIEW_URL, so fetching comments and uploading prompts go to one
     * base path.
     */
    public static final String SEND_REVIEW_URL = "http://203.0.113.10:83/service/prompt/appraise/";


    /**
     * 投票模块
     */
    public static final String VOTE_URL="http://203.0.113.10:83/service/Vote/";

    /**
     * 聊天模块
     */
    public static final String CHAT_URL = "http://203.0.113.10:83/service/Chat/";
    /**
     * socket 服务器
     */
    public static final String SOCKET_HOST = "203.0.113.10";
    /**
     * Socket endpoint used apart from the HTTP services; its host matches the HTTP host, but the
     * port is a separate int rather than part of a URL.
     */
    public static final int SOCKET_PORT = 1234;


    /**
     * 学生资料
     */
    public static final String STUDENT_INFO_URL = "http://203.0.113.10:83/service/StudentInfo/";
    /**
     * 健康模块
     */
    public static final String HEALTH_URL = "http://203.0.113.10:83/service/StudentInfo/";

    /**
     * 资源服务
     */
    public static final String RESOURCE_URL = "http://203.0.113.10:83/service/Resource/";

    /**
     * html
     */
    public static final String STUDENT_HEALTH = "http://203.0.113.10:83/web/html/health/healthy.jsp";
    /**
     * Web pages opened as full URLs, one for the student view and one for the parent view of
     * health data.
     */
    public static final String PARENT_HEALTH = "http://203.0.113.10:83/web/html/health/healthyParent.jsp";

    /**
     * Unlike the service URLs, this address has no :83 port and uses the path segment /Web.
     */
    public static final String IMAGE_TARGE_URL = "http://203.0.113.10/Web/upload/ic_launcher.png";

    /**
     * Each preference key's value equals its constant name, so stored settings stay readable by
     * that literal string.
     */
    public static final String PREFS_MESSAGE_ALERT_IS_RECEIVE = "PREFS_MESSAGE_ALERT_IS_RECEIVE";

    public static final String PREFS_MESSAGE_ALERT_VOICE = "PREFS_MESSAGE_ALERT_VOICE";

    public static final String PREFS_MESSAGE_ALERT_VIBRATE = "PREFS_MESSAGE_ALERT_VIBRATE";

    public static final String PREFS_MESSAGE_ALERT_DISTRUB_MODE = "PREFS_MESSAGE_ALERT_DISTRUB_MODE";
}
