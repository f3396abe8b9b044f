/*
 * Collects the int and String constants shared across the module. Most ints serve as request,
 * result or message codes, and most strings as keys such as book_id or as text shown to the user.
 * Nothing here is computed, so changing a value changes it for every user of the constant. Several
 * groups reuse numbers from other groups, so a code means something only together with the place
 * that handles it.
 */
package com.iflytek.elpmobile.logicmodule.user.model;

public class ConstDef
{
	public static final int SYSTEM_APP = 4000;
	public static final int USER_APP = 4001;
	/**
	 * Template with a single %s for the server base; the rest of the path is fixed.
	 */
	public static final String USER_REMIND_URL="%s/message/userapplist.php";
    public static final int NETWORK_WIFI=14;
	public static final int NETWORK_ALL=15;
	public static final String DICTATE_ID = "dictate_id";
	public static final String BOOK_ID = "book_id";
	public static final String UNIT_ID = "unit_id";
	public static final String Resource = "resource";
	public static final String WORD_ID = "word_id";
	public static final String TYPE_ID = "type_id";
	public static final String INDEX = "index";
	public static final String IDENTIFY_ID = "identify_id";
	public static final String LEARN_SCORE = "learn_score";
	public static final String LEARN_TYPE = "learn_type";
	public static final int PAPER_DICTATE = 0; //听写类型：0为纸笔 1为听写机
	public static final int PHONE_DICTATE = 1; //听写类型：0为纸笔 1为听写机
	/**
	 * The three dictation states are 0, 1 and 2 with no gap, so they can index a three-item array.
	 */
	public static final int DICTATE_STATE_ONE = 0;
	public static final int DICTATE_STATE_TWO = 1;
	public static final int DICTATE_STATE_THREE = 2;
	public static final int APPLICATION_PAUSE = 10;
	/**
	 * This is 1, unlike Android's Activity.RESULT_OK, which is -1, so the two cannot be swapped
	 * when checking activity results.
	 */
	public static final int RESULT_OK = 1;
	public static final int REQUEST_PAPER_DICTATE = 200;
	public static final int REQUEST_IDENTIFY = 201;
	public static final int IDENTIFY_STUDY = 2;
	public static final int REQUEST_PHONE_DICTATE = 119;
	public static final int REQUEST_BOOK_LIST = 10;
	public static final int BROWSER_WORD_STYLE = 1;
	public static final int ABOUT_VIEW = 16;
	public static final int RULE_VIEW = 17;
	public static final int EYE_PROTECT_TIMEEND = 1010;
	public static final int EYE_PROTECT_TIMECANCEL = 1011;
	public static final int PHONE_DICTATE_PAUSE = 1012;
	public static final int PHONE_DICTATE_RESUME = 1013;
	/**
	 * Uses the same value, 13, as REMEMBER_SELECT, so the two can be told apart only by the
	 * context that receives them.
	 */
	public static final int REQUEST_ONLINE_BOOK = 13;
	public static final int REMEMBER_SELECT = 13;
	public static final int REQUEST_SETTING = 14;
	public static final int USER_SETTING_SUCCESS = 12;
	public static final int REQUEST_WELCOME_LOGIN = 21; // 请求登录界面
	public static final int FINISH_WORD_LIST = 1008;  //完成并退出系统
	public static final int REQUEST_NEW_BOOK_WORD = 17;  // 会员界面请求订购书的单词表
	public static final int REQUEST_ADD_NEW_BOOK = 18;  // 用户从记住界面请求会员界面
	public static final int REQUEST_BACK_WORD_LIST = 28;//上一步按钮返回单词列表界面
	public static final int REQUEST_WORD_LIST = 16;   // 学生进入学习模块请求单词列表
	/**
	 * Shares 18 with REQUEST_ADD_NEW_BOOK, just as REQUEST_NEW_BOOK_WORD shares 17 with RULE_VIEW;
	 * a single switch over these values cannot separate them.
	 */
	public static final int REQUEST_PASSAGE_LIST = 18;  // 学生进入背课文模块请求课文列表
	
	public static final int REQUEST_DETAIL_WORD_ITEM = 15;   // 学习的单行
	public static final int REQUEST_DETAIL_WORD_NO_UPDATE = 22;// 学习的单行没有修改所学状态


	public static final String PASSAGE_ID = "passage_id";
	public static final int CLICK_LIST_ONE = 24;   // 选择单词/单词一
	public static final int DICTATE_BOOK_IS_NULL = 23;   // 听写词书是空白
	/**
	 * The five word-list view ids (unit, right, error, new, cache) cover 0 to 4 with no gaps, so
	 * they can index a five-entry array.
	 */
	public static final int NEW_WORD_LIST_VIEW = 3; //获取单词列表的列表的
	public static final int UNIT_WORD_LIST_VIEW = 0; //获取单词列表的列表的
	public static final int RIGHT_WORD_LIST_VIEW = 1;
	public static final int CACHE_WORD_LIST_VIEW = 4; //获取单词列表的列表的
	public static final int ERROR_WORD_LIST_VIEW = 2;//获取单词列表的列表的
	public static final String REQUEST_TYPE_ID = "menu_type_id";
	public static final int ADD_NEW_BOOK_NAVIGATION = 25; //添加新书的提示
	public static final int BOOK_LIST_NAVIGATION = 26;//生字本书本提示
	public static final int CLOSE_SCORE_REPORT = 27;//服务器端错误,关闭成绩单界面
	public static final int KEYDOWN_BACK_ID = 5001;
	public static final int CHECK_WORD_ANSWER = 256;
	/**
	 * The passage comparison modes run 0 to 2: sentence exercise is 0, read is 1 and recite is 2.
	 */
	public static final int PASSAGE_READ_TYPE= 1;	//课文比较方式
	public static final int SENTENCE_EXERCISE_TYPE= 0;	//课文比较方式
	public static final int PASSAGE_RECITE_TYPE= 2;	//课文比较方式

	public static final String PASSAGE_READ= "passage_read";
	public static final String SENTENCE_EXERCISE= "sentence_exercise";
	public static final String PASSAGE_RECITE= "passage_recite";
	/**
	 * These three strings are text shown to the user, not keys. The seven days in the two messages
	 * exists only as text here.
	 */
	public static final String CONTENTTITLE="熊宝提醒您";
	public static final String DICTATE_REMIND_MASSAGE="您已超过七天未使用'熊宝报听写'";
	public static final String RECITE_REMIND_MASSAGE="您已超过七天未使用'熊宝背课文'";

	public static final int REFRESH = 2008;  //刷新单词列表
	public static final String INI_APP_USED = "app_used";

	public static final int WORD_SELECTED_KEY_BACK = 2019;  //单词选择界面后退一级

	//书本列表消息
	public static final int MSG_LOAD_BOOK_LIST = 2000;
	/**
	 * Book-list messages form one block from 2000 to 2006, apart from REFRESH (2008), the sync
	 * codes (2013 to 2015) and the word codes from 2017 to 2019.
	 */
	public static final int MSG_DELETE_BOOK_LIST = 2001;
	public static final int MSG_ADD_BOOK_LIST = 2002;
	public static final int MSG_GET_BOOK_DETAIL = 2003;
	public static final int MSG_UPDATE_BOOK_ITEM = 2004;
	public static final int MSG_USED_BOOK = 2005;
	public static final int MSG_REFRESH_ACTOR_UNIT = 2006;

	//同步成功消息
	public static final int SYN_SUCC_Volume = 2013;
	public static final int SYN_SUCC_Publisher = 2014;
	public static final int SYN_SUCC_Grade = 2015;

	//请求地址类型
	public static final int URL_BOOKLIST = 0;
	/**
	 * The URL type selectors count from 0 to 11 with no gaps, so they can index a twelve-entry
	 * table.
	 */
	public static final int URL_GRADELIST = 1;
	public static final int URL_PUBLISHERLIST = 2;
	public static final int URL_BOOKINFO = 3;
	public static final int URL_RESOURECE = 4;
	public static final int URL_THUMBNAIL = 5;
	public static final int URL_HEADPORTRAIT = 6;
	public static final int URL_SYNCINFO = 7;
	public static final int URL_LOGIN = 8;
	public static final int URL_REGISTER = 9;
	public static final int URL_MODIFY = 10;
	public static final int URL_UPDATE = 11;
	
	//按增加时间提醒
	public static final int ADD_TIME_TITLE = 1;
	//不按增加时间提醒
	public static final int NO_ADD_TIME_TITLE = 0;
	
	
	//听写的状态
	public static final int DICTATE_FORMAT_ASK_EVERY = 1001;  //每次都问
	/**
	 * The dictation format choices are 1001 to 1003. They are not the same as PAPER_DICTATE and
	 * PHONE_DICTATE, which are 0 and 1, so the two sets cannot be swapped for each other.
	 */
	public static final int DICTATE_FORMAT_PHONE = 1002;  //手机听写
	public static final int DICTATE_FORMAT_PAPER = 1003;  //纸笔听写
	
	
	
	public static final int MODIFY_WORD_STYLE = 2;   //修改此卡
	public static final int MODIFY_VIEW_ID = 111;    //修改类型
	public static final int CANCEL_EDITMODEL_ID = 112;   //退出修改编辑模式

    //////////////////////////////////分享参数/////////////////////////////////////////
    // 登录授权操作成功
    public static final int OAUTH_BIND=1007;

	
	/*************	单词练习界面相关常量***********************/
	public static final int BY_RANDOM = 3001;   //随机
	/**
	 * The practice modes run from 3001 to 3004, and WORD_HIDDEN follows at 3005. The other two
	 * hiding codes are 2017 and 2018, so a range check over 3001 to 3005 also matches WORD_HIDDEN.
	 */
	public static final int BY_HEAR = 3002;   //听音
	public static final int BY_MEANING = 3003;   //看译
	public static final int BY_WORD = 3004;   //看词
	/*************单词练习界面相关常量***********************/
	
	//是否隐藏单词
	public static final int WORD_HIDDEN = 3005;   //隐藏单词
	public static final int WORD_HIDDEN_SELF = 2017;   //隐藏单词
	public static final int WORD_HIDDEN_TRANSLATE = 2018;   //隐藏释义
}
