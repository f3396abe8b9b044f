/*
 * Static holder for the book module's server addresses, its app and channel ids, the signed-in
 * user and token, and its storage paths. The paths are built from ELPMobile under external storage
 * and are read here by the DAOs.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

import android.os.Environment;

import java.io.File;

/**
 * Process-wide settings of the book module. The paths do not depend on onInit: they are worked out
 * from the external storage on every call, and each directory getter ends with "/" and creates its
 * directory. The server addresses have no trailing "/".
 */
public class BaseGlobalVariables {

	private static final String ROOT_DIR = "ELPMobile";

	private static String s_ResourceUrl = "";
	private static String s_UserCenterUrl = "";
	/**
	 * Kept as text; since setApplicationId takes an int, it always holds a plain number, 1000
	 * until set.
	 */
	private static String s_ApplicationId = "1000";
	private static String s_SourceId = "0";
	private static String s_ServiceExt = "";
	private static String s_UserName = "";
	private static String s_Token = "";

	public static void setResourceUrl(String url) {
		s_ResourceUrl = url;
	}

	public static String getResourceUrl() {
		return s_ResourceUrl;
	}

	public static void setUserCenterUrl(String url) {
		s_UserCenterUrl = url;
	}

	public static String getUserCenterUrl() {
		return s_UserCenterUrl;
	}

	public static void setApplicationId(int id) {
		s_ApplicationId = String.valueOf(id);
	}

	public static String getApplicationId() {
		return s_ApplicationId;
	}

	/**
	 * 渠道号，随更新检查和下载计数上报
	 */
	public static String getSourceId() {
		return s_SourceId;
	}

	/**
	 * 服务地址的后缀，接在路径段之后
	 */
	public static String getServiceExt() {
		return s_ServiceExt;
	}

	/**
	 * Never null: a null name is kept as "".
	 */
	public static void setUserName(String name) {
		s_UserName = (name == null) ? "" : name;
	}

	public static String getUserName() {
		return s_UserName;
	}

	public static void setToken(String token) {
		s_Token = (token == null) ? "" : token;
	}

	public static String getToken() {
		return s_Token;
	}

	public static String getELPMobilePath() {
		return dir(new File(Environment.getExternalStorageDirectory(), ROOT_DIR));
	}

	/**
	 * 课本资源包目录
	 */
	public static String getResourcePath() {
		return subDir("resource");
	}

	public static String getELPTempPath() {
		return subDir("temp");
	}

	public static String getThumbnailPath() {
		return subDir("thumbnail");
	}

	public static String getHeadPortraitPath() {
		return subDir("headportrait");
	}

	public static String getELPMobileDBFile() {
		// The directory already ends with "/", so this gives <external>/ELPMobile/elpmobile.db and
		// creates the folder if it is missing.
		return getELPMobilePath() + "elpmobile.db";
	}

	public static String getELPUserDBFile() {
		return getELPMobilePath() + "elpuser.db";
	}

	private static String subDir(String name) {
		return dir(new File(getELPMobilePath(), name));
	}

	/**
	 * Because of the trailing "/", callers append a file name directly, as in getResourcePath() +
	 * "demo.edp".
	 */
	private static String dir(File f) {
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath() + "/";
	}
}
