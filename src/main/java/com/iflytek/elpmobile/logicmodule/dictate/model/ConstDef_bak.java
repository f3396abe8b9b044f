/*
 * Holds only public static final int and String constants, grouped by use: list-view kinds, word
 * styles, dictate modes and formats, string keys, task codes, URL indexes, sync codes, request
 * codes and network options. No instance is needed to use them.
 */
package com.iflytek.elpmobile.logicmodule.dictate.model;

public class ConstDef_bak {

	/**
	 * RESULT_OK shares the value 1 with RIGHT_WORD_LIST_VIEW and BROWSER_WORD_STYLE, so the
	 * context decides which one is meant.
	 */
	public static final int RESULT_OK = 1; 
	/**
	 * The five list-view kinds take the consecutive values 0 to 4.
	 */
	public static final int UNIT_WORD_LIST_VIEW = 0;
	public static final int RIGHT_WORD_LIST_VIEW = 1;
	public static final int ERROR_WORD_LIST_VIEW = 2;
	public static final int NEW_WORD_LIST_VIEW = 3;
	public static final int CACHE_WORD_LIST_VIEW = 4;
	
	public static final int MODIFY_WORD_STYLE = 2;
	public static final int BROWSER_WORD_STYLE = 1;
	/**
	 * 1 << 8 is 256, which shares no bits with MODIFY_WORD_STYLE (2) or BROWSER_WORD_STYLE (1).
	 */
	public static final int CHECK_WORD_ANSWER = 1 << 8;
	
	public static final int NO_ADD_TIME_TITLE = 0;
	public static final int ADD_TIME_TITLE = 1;
	/**
	 * PAPER_DICTATE 0 and PHONE_DICTATE 1 are small ordinals, separate from the 1002 and 1003
	 * format codes below.
	 */
	public static final int PAPER_DICTATE = 0;
	
	public static final int PHONE_DICTATE = 1;
	
	/**
	 * The three states are numbered 0 to 2 in the order of their names.
	 */
	public static final int DICTATE_STATE_ONE = 0;
	public static final int DICTATE_STATE_TWO = 1;
	public static final int DICTATE_STATE_THREE = 2;
	
	/**
	 * Format codes run from 1001 to 1003, and the BY_ codes below run from 3001 to 3004.
	 */
	public static final int DICTATE_FORMAT_ASK_EVERY = 1001;
	public static final int DICTATE_FORMAT_PHONE = 1002;
	public static final int DICTATE_FORMAT_PAPER = 1003;
	
	public static final int BY_RANDOM = 3001;
	public static final int BY_HEAR = 3002;
	public static final int BY_MEANING = 3003;
	public static final int BY_WORD = 3004;

	/**
	 * Most key values are the lower-cased constant names. REQUEST_TYPE_ID is the exception,
	 * holding "menu_type_id".
	 */
	public static final String BOOK_ID = "book_id";
	public static final String WORD_ID = "word_id";
	public static final String UNIT_ID = "unit_id";
	public static final String TYPE_ID =  "type_id";	
	public static final String DICTATE_ID =  "dictate_id";	
	public static final String REQUEST_TYPE_ID = "menu_type_id";
	public static final String INDEX = "index";
	public static final String Resource = "resource";
	
	/**
	 * OAUTH_BIND and FINISH_WORD_LIST sit in the 1000s near the format codes, and REFRESH sits at
	 * 2008.
	 */
	public static final int OAUTH_BIND = 1007;
	public static final int FINISH_WORD_LIST = 1008;
	public static final int REFRESH = 2008;
	
	/**
	 * 任务
	 */
	public static final int CTRL_LOAD_BOOK_LIST = 2000;
	/**
	 * Task codes run from 2000 to 2005 in the order they are declared.
	 */
	public static final int CTRL_DELETE_BOOK_LIST = 2001;
	public static final int CTRL_ADD_BOOK_LIST = 2002;
	public static final int CTRL_GET_BOOK_DETAIL = 2003;
	public static final int CTRL_UPDATE_BOOK_ITEM = 2004;
	// 进入某本书
	public static final int CTRL_USED_BOOK = 2005;
	
	/**
	 * URL
	 */
	public static final int URL_BOOKLIST = 0;
	/**
	 * URL indexes run without gaps from 0 to 11.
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
	
	/**
	 * 同步显示
	 */
	public static final int SYN_SUCC_Volume = 2013;
	/**
	 * Sync codes run from 2013 to 2015.
	 */
	public static final int SYN_SUCC_Publisher = 2014;
	public static final int SYN_SUCC_Grade = 2015;
	
	/**
	 * Request codes cover 10 to 28 but are not declared in order, so check for clashes before
	 * adding one.
	 */
	public static final int REQUEST_ONLINE_BOOK = 13;
	public static final int REQUEST_SETTING = 14;
	public static final int REQUEST_BOOK_LIST = 10;
	public static final int REQUEST_ADD_NEW_BOOK = 18;
	public static final int REQUEST_NEW_BOOK_WORD = 17;
	public static final int REQUEST_DETAIL_WORD_ITEM = 15;
	public static final int REQUEST_WORD_LIST = 16;
	public static final int REQUEST_PHONE_DICTATE = 19;
	public static final int REQUEST_PAPER_DICTATE = 20;
	public static final int REQUEST_WELCOME_LOGIN = 21;
	public static final int REQUEST_DETAIL_WORD_NO_UPDATE = 22;
	public static final int DICTATE_BOOK_IS_NULL = 23;
	public static final int CLICK_LIST_ONE = 24;
	public static final int ADD_NEW_BOOK_NAVIGATION = 25;
	public static final int BOOK_LIST_NAVIGATION = 26;
	public static final int CLOSE_SCORE_REPORT = 27;
	public static final int REQUEST_BACK_WORD_LIST = 28;
	
	/**
	 * 点击键头选中
	 */
	public static final int REMEMBER_SELECT = 13;
	/**
	 * These three codes count down from 2019 to 2017. REMEMBER_SELECT above repeats the value 13
	 * used by REQUEST_ONLINE_BOOK.
	 */
	public static final int WORD_SELECTED_KEY_BACK = 2019;
	public static final int WORD_HIDDEN_TRANSLATE = 2018;
	public static final int WORD_HIDDEN_SELF = 2017;
	/**
	 * 获取单词本连接参数
	 */
	public static final int WORD_IDENTIFY = 2;
	
	/**
	 * NETWORK_WIFI and NETWORK_ALL repeat the values 14 and 15 used by REQUEST_SETTING and
	 * REQUEST_DETAIL_WORD_ITEM.
	 */
	public static final int NETWORK_WIFI = 14;
	public static final int NETWORK_ALL = 15;
	
	public static final String INI_APP_USED = "app_used";
	
}
