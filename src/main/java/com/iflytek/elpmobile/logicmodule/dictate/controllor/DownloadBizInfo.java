/*
 * Message codes that DownloadBiz's engine progress listener and NegativeListener send to the
 * download handler.
 */
package com.iflytek.elpmobile.logicmodule.dictate.controllor;

public class DownloadBizInfo {
	/**
	 * 下载引擎通知已经下载完毕
	 */
	public static final int DOWNLOAD_COMPLETE = 3;

	/**
	 * 下载引擎通知下载失败
	 */
	public static final int DOWNLOAD_FAIL = 4;

	/**
	 * 下载引擎通知取消下载
	 */
	public static final int DOWNLOAD_CANCEL = 5;
	/**
	 * 下载引擎通知用户没有下载
	 */
	public static final int DOWNLOAD_NO = 6;
}
