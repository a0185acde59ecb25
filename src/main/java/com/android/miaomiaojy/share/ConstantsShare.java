/*
 * Holds the sharing and authorization settings as constants on an interface, so code can refer to
 * them by name without an instance. Several app credential pairs are kept together with two scope
 * lists that use different separators, spaces in one and commas in the other. There is also the
 * OAuth redirect address on the Weibo default page.
 */
package com.android.miaomiaojy.share;

public interface ConstantsShare
{
    /**
     * APP_ID, APP_KEY and APP_SECRET form one credential group, separate from API_KEY/SECRET_KEY
     * and from AppID/AppSecret.
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";


    /**
     * 申请的授权范围，多个scope用空格分隔。
     */
    public static final String RR_SCOPE = "read_user_blog read_user_photo read_user_status read_user_album "
            + "read_user_comment read_user_share " + "publish_blog publish_share send_notification "
            + "photo_upload status_update create_album publish_comment "
            + "publish_feed";

    public static final String API_KEY = "YOUR_API_KEY";
    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * The redirect address has to match the one the app registered for OAuth.
     */
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * 申请的授权范围，多个scope用逗号分隔。
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,invitation_write";

    /**
     * AppID differs from APP_ID only in letter case, so the exact spelling picks the group.
     */
    public static final String AppID = "YOUR_WECHAT_APP_ID";

    public static final String AppSecret = "YOUR_WECHAT_APP_SECRET";
}
