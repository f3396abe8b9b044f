/*
 * Mutable holder for six text fields describing a third-party package entry: image and download
 * URLs, title, memo, package name and class name. Every field starts as an empty string, and each
 * setter stores its argument unchanged, so a field is null only if a setter was passed null.
 */
package com.iflytek.elpmobile.logicmodule.apk_3rd.model;

public class Apk3rdInfo {
	
	private String mImageUrl = "";
	private String mTitle = "";
	private String mMemo = "";
	private String mPackageName = "";
	private String mApkUrl = "";
	private String mClassName = "";

	public String getImageUrl() {
		return mImageUrl;
	}
	public void setImageUrl(String mImageUrl) {
		this.mImageUrl = mImageUrl;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getMemo() {
		return mMemo;
	}
	public void setMemo(String mMemo) {
		this.mMemo = mMemo;
	}
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	public String getApkUrl() {
		return mApkUrl;
	}
	public void setApkUrl(String mApkUrl) {
		this.mApkUrl = mApkUrl;
	}
	public String getClassName() {
		return mClassName;
	}
	public void setClassName(String mClassName) {
		this.mClassName = mClassName;
	}

	
	
}
