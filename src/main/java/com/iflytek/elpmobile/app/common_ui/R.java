package com.iflytek.elpmobile.app.common_ui;

/**
 * Resource ids of the shared UI library as the files use them. The app has one resource table,
 * so each id is the app's own (com.iflytek.elpmobile.app.dictateword.R).
 */
public final class R {

	public static final class drawable {
		public static final int icon_edit = com.iflytek.elpmobile.app.dictateword.R.drawable.icon_edit;
		public static final int icon_exit = com.iflytek.elpmobile.app.dictateword.R.drawable.icon_exit;
		public static final int icon_setting = com.iflytek.elpmobile.app.dictateword.R.drawable.icon_setting;
	}

	public static final class string {
		public static final int app_exit_cancel = com.iflytek.elpmobile.app.dictateword.R.string.app_exit_cancel;
		public static final int app_exit_sure = com.iflytek.elpmobile.app.dictateword.R.string.app_exit_sure;
		public static final int auto_manual_text = com.iflytek.elpmobile.app.dictateword.R.string.auto_manual_text;
		public static final int center_url = com.iflytek.elpmobile.app.dictateword.R.string.center_url;
		public static final int complete = com.iflytek.elpmobile.app.dictateword.R.string.complete;
		public static final int dictate_app_exit = com.iflytek.elpmobile.app.dictateword.R.string.dictate_app_exit;
		public static final int dictate_app_prompt = com.iflytek.elpmobile.app.dictateword.R.string.dictate_app_prompt;
		public static final int login = com.iflytek.elpmobile.app.dictateword.R.string.login;
		public static final int manual_text = com.iflytek.elpmobile.app.dictateword.R.string.manual_text;
		public static final int recite_app_exit = com.iflytek.elpmobile.app.dictateword.R.string.recite_app_exit;
		public static final int recite_app_prompt = com.iflytek.elpmobile.app.dictateword.R.string.recite_app_prompt;
		public static final int register = com.iflytek.elpmobile.app.dictateword.R.string.register;
		public static final int resource_url = com.iflytek.elpmobile.app.dictateword.R.string.resource_url;
		public static final int user_setting_download_book = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_download_book;
		public static final int user_setting_eyeprotect_duration = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_eyeprotect_duration;
		public static final int user_setting_logoff = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_logoff;
		public static final int user_setting_push_infor = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_push_infor;
		public static final int user_setting_read_times = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_read_times;
		public static final int user_setting_switch_time = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_switch_time;
		public static final int user_setting_text_title = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_text_title;
		public static final int user_setting_type_set = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_type_set;
		public static final int user_setting_word_hidden = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_word_hidden;
		public static final int user_setting_wordidentity_switch_time = com.iflytek.elpmobile.app.dictateword.R.string.user_setting_wordidentity_switch_time;
		public static final int user_url = com.iflytek.elpmobile.app.dictateword.R.string.user_url;
	}
}
