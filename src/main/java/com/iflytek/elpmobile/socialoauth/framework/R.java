package com.iflytek.elpmobile.socialoauth.framework;

public final class R {
	public static final class style {
		public static final int AppBaseTheme=0x7f0b0001;
		public static final int AppTheme=0x7f0b0002; 
	}
	public static final class string {
		public static final int app_name=0x7f070000;
	}
}
