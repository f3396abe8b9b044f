/*
 * Holds fixed strings for third-party login and account binding with Sina and Tencent: app ids,
 * the Tencent permission scope, the codes for user, social and bind types, and server URL
 * templates that are filled in with String.format.
 */
package com.iflytek.elpmobile.logicmodule.user.model;

public class Auth3rdConst {
    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    public static final String SINA_REDIRECT_URL = "http://www.sina.com";
    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static final String TENCENT_SCOPE = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,"
            + "add_album";

    /**
     * Both login templates take two %s arguments before the path and end at get=, so the caller
     * appends the value itself. They differ only in Type, 2 here and 3 for auto-login. For
     * example, format with "host" and "svc" gives host/svc/login?Type=2&get=.
     */
    public static final String LOGIN_OAUTH_URL_HEAD = "%s/%s/login?Type=2&get=";
    public static final String AUTOLOGIN_OAUTH_URL_HEAD = "%s/%s/login?Type=3&get=";
    public static final String LOCAL_TYPE = "1"; // 本地用户
    public static final String OAUTY_TYPE = "2"; // 第三方登录用户

    public static final String BIND_URL="%s/%s/addoauth";

    public static final String SOCIAL_TYPE_SINA="1"; // 新浪
    public static final String SOCIAL_TYPE_TENCENT="2"; // 腾讯

    public static final String BIND_TYPE_NEW_USER="1"; // 创建新账户
    public static final String BIND_TYPE_EXISTING_USER="2"; // 使用已有的账户

    public static final String BIND_ACTION_KEY="bindAction"; // 绑定账号动作key

    /**
     * Takes seven arguments in this order: two path parts, then username, imei, imsi, operation
     * and src. Values are inserted as given, so anything that needs URL encoding must be encoded
     * before formatting.
     */
    public static final String USER_OPERATE_URL="%s/%s/useroperation?username=%s&imei=%s&imsi=%s&operation=%s&src=%s";
}
