/*
 * Holds the dictation app's process-wide settings as static fields with built-in defaults, read
 * and overwritten through paired getters and setters, and passes path, URL, application-id and
 * user-name queries on to BaseGlobalVariables. onInit fills the resource and user-center URLs from
 * string resources and sets the application id there. Settings-screen titles and button texts are
 * looked up by id through getResourceString, which uses the application context held by
 * NetworkUtils. getOAuthImpl gives a caller an OAuth implementation for Tencent or Sina in one of
 * three ways: it reuses a live login, rebuilds one from a token saved through TokenHelper, or runs
 * an interactive login and saves the new token.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

import android.content.Context;
import android.content.res.Resources;

import com.iflytek.elpmobile.app.common_ui.R;
import com.iflytek.elpmobile.app.dictateword.login.utils.IValidkeyCallback;
import com.iflytek.elpmobile.app.dictateword.login.utils.ValidkeyUtil;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.dao.TokenHelper;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.TokenInfo;
import com.iflytek.elpmobile.socialoauth.exception.NoAppIdException;
import com.iflytek.elpmobile.socialoauth.exception.NoContextException;
import com.iflytek.elpmobile.socialoauth.exception.NoLoginInfoException;
import com.iflytek.elpmobile.socialoauth.framework.OAuthLoginInfoBuilder;
import com.iflytek.elpmobile.socialoauth.framework.SocialOAuthLoginAPI;
import com.iflytek.elpmobile.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.socialoauth.model.IOAuthImpl;
import com.iflytek.elpmobile.socialoauth.model.IOAuthLoginInfo;
import com.iflytek.elpmobile.socialoauth.sina.SinaWeiboOAuthImpl;
import com.iflytek.elpmobile.socialoauth.tencent.TencentOAuthImpl;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

public class GlobalVariables {
    /**
     * These two ids are final but not static, so reading them needs an instance of this class;
     * onInit passes the same number, 1000, as a literal.
     */
    public final int APP_ID_WORD_DICTATE = 1000;//背单词应用ID
    public final int APP_ID_BOOK_RECITE = 1001;//背流程应用ID
    
    /**
     * Number of readings; setPlayMp3Times replaces it and getReadTimes returns it.
     */
    private static int s_ReadTimes = 1;
    /**
     * Prompt-word switch time; getSwitchTime returns it, and it is replaced by
     * setProgressTotalTime, whose name does not match the getter's.
     */
    private static int s_SwitchTime = 10000;
    /**
     * Kept apart from s_SwitchTime, so word-identify mode can be given its own switch time even
     * though both start at 10000.
     */
    private static int s_IdentifyTime = 10000;
    private static int s_EyeProtectDuration = 10;
    /**
     * Stored as the decimal text of ConstDef.BY_RANDOM rather than as the number, so code
     * comparing the result of getTypeSet must compare strings, for example against String.valueOf
     * of the constant.
     */
    private static String s_TypeSet = String.valueOf(ConstDef.BY_RANDOM);
    /**
     * Like s_TypeSet, these two settings hold constants turned into text, so setDownloadBook and
     * setWordState take and keep strings.
     */
    private static String s_DownloadBook = String.valueOf(ConstDef.NETWORK_ALL) ;
    /**
     * Starts empty and no method in this class assigns it, so getValidkey takes its ValidkeyUtil
     * branch as long as it stays empty.
     */
    private static String s_Validkey = "";
    private static String s_WordState = String.valueOf(ConstDef.WORD_HIDDEN_TRANSLATE);
    /**
     * Every feature switch starts as true and keeps that value until its setter runs.
     */
    private static boolean s_AutoRemindType = true;
    private static boolean s_AutoRecordType = true;
    private static boolean s_EyeProtectType = true;
    private static boolean s_WordHiddenType = true;
    private static boolean s_PromptTone = true;
    private static boolean s_Shake = true;
    private static boolean s_PushInfor = true;

    public static void setPromptTone(boolean  promptTone)
    {
        s_PromptTone  = promptTone;
    }
    public static boolean getPromptTone()
    {
        return  s_PromptTone;
    }
    public static void setShake(boolean shake)
    {
        s_Shake = shake;
    }
    public static boolean getShake()
    {
        return s_Shake;
    }

    /**
     * Needs NetworkUtils.getApplicationContext to return a context, because the result is used
     * directly here, whereas getResourceString returns an empty string when it is null.
     */
    public static void onInit()
    {
        Context app = NetworkUtils.getApplicationContext();
        Resources res = app.getApplicationContext().getResources();
        BaseGlobalVariables.setResourceUrl(res.getString(R.string.resource_url));
        BaseGlobalVariables.setUserCenterUrl(res.getString(R.string.user_url));
        // Sets the word-dictation id, the same value as APP_ID_WORD_DICTATE.
        BaseGlobalVariables.setApplicationId(1000);
    }

    /**
     * Returned as a String by BaseGlobalVariables even though onInit passes it an int.
     */
    public static String getApplicationId()
    {
        return BaseGlobalVariables.getApplicationId();
    }

    public static String getSourceId()
    {
        return BaseGlobalVariables.getSourceId();
    }

    public static String getELPMobilePath()
    {
        return BaseGlobalVariables.getELPMobilePath();
    }

    /*
    资源、雨课本的路径
     */
    public static String getResourcePath()
    {
        return BaseGlobalVariables.getResourcePath();
    }

    public static String getELPTempPath()
    {
        return BaseGlobalVariables.getELPTempPath();
    }

    public static String getThumbnailPath()
    {
        return BaseGlobalVariables.getThumbnailPath();
    }

    public static String getHeadPortraitPath()
    {
        return BaseGlobalVariables.getHeadPortraitPath();
    }

    /*
    雨课本数据库的路径
     */
    public static String getELPMobileDBFile()
    {
        return BaseGlobalVariables.getELPMobileDBFile();
    }
    /*
    用户数据库的路径
     */
    public static String getELPUserDBFile()
    {
        return BaseGlobalVariables.getELPUserDBFile();
    }

    public static String getResourceUrl()
    {
        return BaseGlobalVariables.getResourceUrl();
    }

    public static String getUserCenterUrl()
    {
        return BaseGlobalVariables.getUserCenterUrl();
    }

    public static String getServiceExt()
    {
        return BaseGlobalVariables.getServiceExt();
    }

    /*
    护眼时长
     */
    public static int getEyeProtectDuration()
    {
        return s_EyeProtectDuration;
    }

    /*
    获取默认的提示词切换时长
     */
    public static int getSwitchTime(){return s_SwitchTime;}
    /*
    获取默认的词识别模式时长
     */
    public static int getIdentifyTime()
    {
        return s_IdentifyTime;
    }
    /**
     * Stores any int as given; zero or negative values are not rejected here.
     */
    public static void setIdentifyTime(int time)
    {
        s_IdentifyTime = time;
    }

    /*
    下载书籍设置
     */
    public static String getDownloadBook()
    {
        return s_DownloadBook;
    }

    /*
    获取朗读次数
     */
    public static int  getReadTimes()
    {
        return s_ReadTimes;
    }

    /*
    获取默认听写后状态
     */
    public static String  getWordState()
    {
        return s_WordState;
    }



    /*
    设置朗读次数
     */
    public static void setPlayMp3Times(int times) {s_ReadTimes = times;}
    /*
    设置提示词切换时长
     */
    public static void setProgressTotalTime(int time) {s_SwitchTime = time;}
    /*
    设置下载书籍
     */
    public static void setDownloadBook(String downloadBook) {s_DownloadBook = downloadBook;}
    /*
    设置护眼时长
     */
    public static void setEyeProtectDuration(int time) {s_EyeProtectDuration = time;}
    /*
    设置听写词状态
     */
    public static void setWordState(String eDictateWordState) {s_WordState = eDictateWordState;}



    /*
    按一下发音几遍
     */
    public static int getPlayMp3ByPressBtn()
    {
        return  1;  //发音1遍
    }

    /*
    是否自动播放mp3
     */

    public static boolean isAutoPlayMp3()
    {
        // Fixed at true; no field or setter controls it.
        return true;
    }

    /*
    播放第一个音和第二个音的间隔为1500ms
     */
    public static int getPlayMp3Interval()
    {
        return 1500;
    }


    public static String getUserName()
    {
        return BaseGlobalVariables.getUserName();
    }

    public static void setUserName(String name)
    {
        BaseGlobalVariables.setUserName(name);
    }


    /*
        设置界面：读的遍数
    */
    public static String getReadTimesTitle()
    {
        // Each settings title resolves through getResourceString, so it comes back as an empty
        // string when no application context is available yet.
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_read_times);
    }

    /*
    设置界面：听写词切换时长
     */
    public static String getSwitchTimeTitle()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_switch_time);
    }

    /*
	设置界面：词识别听写词切换时长
	 */
    public static String getIdentifySwitchTimeTitle()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_wordidentity_switch_time);
    }

    /*
    设置界面：护眼时长
     */
    public static String getEyeProtectDurationTitle()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_eyeprotect_duration);
    }
    /*
    听写词设置
     */
    public static String  getTypeSetTitle()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_type_set);
    }
    /*
    当前为在线信息获取界面
     */
    public static String getOnlineInfo()
    {
        // A fixed Chinese literal rather than a string resource, so unlike the other titles it
        // does not follow the device language.
        return "在线信息获取";
    }

    /*
    当前为设置界面
     */
    public static String getSet()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_text_title);
    }
    /*
    设置界面：下载书籍
     */
    public static String  getDownloadBookTitle()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_download_book);
    }

    /*
	设置界面：听写词隐藏
	 */
    public static String  getWordHiddenTitle()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_word_hidden);
    }

    /*
    当前为注册界面
     */
    public static String getRegister()
    {
        // Uses the common_ui R imported at the top, while the settings titles name the dictateword
        // R in full.
        return  getResourceString(R.string.register);
    }
    /*
    当前为登录界面
     */
    public static String getLogin()
    {
        return getResourceString(R.string.login);
    }

    /*
    当前为注销界面
     */
    public static String getLogOff()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_logoff);
    }
    /*
    切换为自听写
     */
    public static String  getAutoText()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.auto_manual_text);
    }
    /*
    切换为手听写
     */
    public static String getManualText()
    {
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.manual_text);
    }

    /*
    完成按钮的文字
     */
    public static String getCompleteText()
    {
        return  getResourceString(R.string.complete);
    }

    /*
    获取资源的字符串
     */
    public static String  getResourceString(int id)
    {
        Context context = NetworkUtils.getApplicationContext();
        // Gives an empty string instead of failing when there is no application context; an id
        // missing from the resources still makes Resources.getString throw
        // Resources.NotFoundException.
        if(context==null)
            return "";
        Resources res = context.getResources();
        return  res.getString(id);
    }


    //是否显示欢迎页
    public static boolean isShowWelcomePage() {
        return true;
    }

    /**
     * When a key is cached, the callback is answered at once through onSuccess; otherwise the
     * callback is handed to a new ValidkeyUtil and this method returns without calling it.
     */
    public static void getValidkey(IValidkeyCallback callback) {

        if (!s_Validkey.equals("") && s_Validkey != null) {
            callback.onSuccess(s_Validkey);
        } else {
            ValidkeyUtil validkeyUtil = new ValidkeyUtil(callback);
        }

    }

    /**
     * 获取授权实例
     *
     * @param userName 用户名
     * @param loginObj OAuth登录信息
     * @param listener 检测结果监听器
     */
    public static void getOAuthImpl(final Context context, final String userName, IOAuthLoginInfo loginObj, final CallBackListener listener) {
        // A missing login object or a null or empty user name is reported as a cancel, not a
        // failure, and nothing else runs.
        if (loginObj == null || userName == null || userName.equals("")) {
            listener.onCancel();
            return;
        }
        SocialOAuthLoginAPI loginApi;
        try {
            loginApi = SocialOAuthLoginAPI.getInstance();
            // A non-null result goes straight to onSuccess at the end; null leads to the
            // stored-token path and then, if needed, to interactive login.
            IOAuthImpl impl = loginApi.getCurrentLogin(loginObj.getEnumSocialType());

            if (impl == null) { //Tonken失效或者用户从未登陆过
                //获取保存的Token信息
                String tokenType = (loginObj.getEnumSocialType() == EnumSocialType.Sina ? "1" : "2");
                TokenHelper tokenHelper = new TokenHelper();
                // The lookup is keyed by both user name and type code, so one user can hold a
                // separate token for each social type.
                TokenInfo tokenInfo = tokenHelper.getToken(userName, tokenType);

                if (tokenInfo != null) { //用户之前登陆过

                    // Rebuilds login info from the saved token values and takes the app id from
                    // the caller's login object.
                    OAuthLoginInfoBuilder builder = new OAuthLoginInfoBuilder(loginObj.getEnumSocialType());
                    builder.setAppID(loginObj.getAppID());
                    builder.setAccessToken(tokenInfo.getmTokenValue());
                    builder.setOpenID(tokenInfo.getmOpenId());
                    builder.setExpiresIn(tokenInfo.getmTokenExpiresIn());

                    // Only Tencent and Sina have cases, so for any other type the listener is not
                    // called on this path.
                    switch (loginObj.getEnumSocialType()) {
                        case Tencent:
                            impl = new TencentOAuthImpl(builder.toOAuthLoginInfo());
                            listener.onSuccess(impl);
                            break;
                        case Sina:
                            impl = new SinaWeiboOAuthImpl(builder.toOAuthLoginInfo());
                            listener.onSuccess(impl);
                            break;
                    }
                } else { //用户从未登录过
                    //进入登陆界面，获取Token信息
                    loginApi.login(context, loginObj, new CallBackListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            //将Token信息保存
                            final IOAuthImpl impl = (IOAuthImpl) obj;

                            //获取Token信息
                            IOAuthLoginInfo loginInfo = impl.getLoginInfo();
                            // Same code scheme as the lookup above: Tencent gives "2", any other
                            // type "1".
                            String tokenType = (loginInfo.getEnumSocialType() == EnumSocialType.Tencent ? "2" : "1");
                            String tokenValue = loginInfo.getAccessToken();
                            String tokenExpiresIn = loginInfo.getExpiresIn();
                            String openId = loginInfo.getOpenID();

                            //保存本地
                            TokenInfo tokenInfo = new TokenInfo();
                            tokenInfo.setmUserName(userName);
                            tokenInfo.setmTokenType(tokenType);
                            tokenInfo.setmTokenValue(tokenValue);
                            tokenInfo.setmTokenExpiresIn(tokenExpiresIn);
                            tokenInfo.setmOpenId(openId);

                            TokenHelper tokenHelper = new TokenHelper();
                            // The token is saved before the caller is told of success, so a later
                            // call for the same user can rebuild the login from storage when
                            // getCurrentLogin returns null.
                            tokenHelper.modifyToken(tokenInfo);
                            listener.onSuccess(impl);
                        }

                        @Override
                        public void onFail(int ret, String msg) {
                            //授权失败
                            listener.onFail(ret, msg);
                        }

                        @Override
                        public void onCancel() {
                            //授权被取消
                            listener.onCancel();
                        }
                    });
                }
            } else { //Token生效，授权仍然有效
                listener.onSuccess(impl);
            }
        } catch (NoContextException e) {
            // All three exception handlers do the same thing: they print the trace and call onFail
            // with code -1 and the exception text.
            e.printStackTrace();
            listener.onFail(-1, e.toString());
        } catch (NoLoginInfoException e) {
            e.printStackTrace();
            listener.onFail(-1, e.toString());
        } catch (NoAppIdException e) {
            e.printStackTrace();
            listener.onFail(-1, e.toString());
        }

    }

    /**
     * The getters and setters from here on just read and overwrite their static fields; a set
     * value lasts only as long as the process, since nothing here saves it.
     */
    public static boolean getAutoRecordType() {
        return s_AutoRecordType;
    }

    public static void setAutoRecordType(boolean type) {
        s_AutoRecordType = type;
    }

    /**
     * 护眼提醒
     */
    public static boolean getEyeProtectType() {
        return s_EyeProtectType;
    }

    /*
	听写词隐藏
	 */
    public static boolean getWordHiddenType() {
        return s_WordHiddenType;
    }

    public static void setWordHiddenType(boolean type) {
        s_WordHiddenType = type;
    }

    public static void setEyeProtectType(boolean type) {
        s_EyeProtectType = type;
    }

    /**
     * 自动提醒听写类型
     */
    public static boolean getAutoRemindType() {
        return s_AutoRemindType;
    }

    public static void setAutoRemindType(boolean type) {
        s_AutoRemindType = type;
    }

    /*
	听写词设置
	 */
    public static String getTypeSet() {
        return s_TypeSet;
    }
    public static void setTypeSet(String type) {
        s_TypeSet = type;
    }

    /*
 获取开始接收推送信息标题
        */
    public static String getPushInfoTitle() {
        // Resolved through getResourceString like the other titles.
        return getResourceString(com.iflytek.elpmobile.app.dictateword.R.string.user_setting_push_infor);
    }

    /*
    接收推送信息
     */
    public static boolean getPushInfor() {
        return s_PushInfor;
    }

    /**
     * A setter, like the others, stores the value as given.
     */
    public static void setPushInfor(boolean pushInfor) {s_PushInfor = pushInfor;}
}
