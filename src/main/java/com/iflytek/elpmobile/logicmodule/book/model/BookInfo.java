/*
 * Plain bean for one book row. Every text field starts empty except the price, so a fresh BookInfo
 * returns no null unless a setter other than setPrice is given null.
 */
package com.iflytek.elpmobile.logicmodule.book.model;

/**
 * One row of the book table. Price "免费" (the default) means free; bookType 0 is a trial copy and
 * 1 the full book; checkSum is the CRC32 of the packet file as an int.
 */
public class BookInfo {
	/**
	 * Together with the app id, this id selects the row in BookHelper.getBook.
	 */
	private String mId = "";
	private String mTitle = "";
	private String mAppId = "";
	private String mPublisherCode = "";
	private String mPublisherId = "";
	private String mPublisherName = "";
	private String mGradeCode = "";
	private String mGradeId = "";
	private String mGradeName = "";
	private String mVolumeCode = "";
	private String mVolumeId = "";
	private String mVolumeName = "";
	/**
	 * The packet's file name inside the resource directory, such as the demo.edp that
	 * DemoResourceHelper sets.
	 */
	private String mResource = "";
	private String mResourceName = "";
	private String mCoverPicture = "";
	/**
	 * This is the only field whose default is not empty, and setPrice falls back to the same
	 * value.
	 */
	private String mPrice = "免费";
	/**
	 * DemoResourceHelper compares this value with a sum freshly computed from the file to decide
	 * whether a stored row still matches it.
	 */
	private int mCheckSum = 0;
	/**
	 * The default here is 0, while DemoResourceHelper fills a missing booktype with 1.
	 */
	private int mBookType = 0;

	public String getId() {
		return mId;
	}

	public void setId(String value) {
		mId = value;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String value) {
		mTitle = value;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String value) {
		mAppId = value;
	}

	public String getPublisherCode() {
		return mPublisherCode;
	}

	public void setPublisherCode(String value) {
		mPublisherCode = value;
	}

	public String getPublisherId() {
		return mPublisherId;
	}

	public void setPublisherId(String value) {
		mPublisherId = value;
	}

	public String getPublisherName() {
		return mPublisherName;
	}

	public void setPublisherName(String value) {
		mPublisherName = value;
	}

	public String getGradeCode() {
		return mGradeCode;
	}

	public void setGradeCode(String value) {
		mGradeCode = value;
	}

	public String getGradeId() {
		return mGradeId;
	}

	public void setGradeId(String value) {
		mGradeId = value;
	}

	public String getGradeName() {
		return mGradeName;
	}

	public void setGradeName(String value) {
		mGradeName = value;
	}

	public String getVolumeCode() {
		return mVolumeCode;
	}

	public void setVolumeCode(String value) {
		mVolumeCode = value;
	}

	public String getVolumeId() {
		return mVolumeId;
	}

	public void setVolumeId(String value) {
		mVolumeId = value;
	}

	public String getVolumeName() {
		return mVolumeName;
	}

	public void setVolumeName(String value) {
		mVolumeName = value;
	}

	public String getResource() {
		return mResource;
	}

	public void setResource(String value) {
		mResource = value;
	}

	public String getResourceName() {
		return mResourceName;
	}

	public void setResourceName(String value) {
		mResourceName = value;
	}

	public String getCoverPicture() {
		return mCoverPicture;
	}

	public void setCoverPicture(String value) {
		mCoverPicture = value;
	}

	public String getPrice() {
		return mPrice;
	}

	/**
	 * Never null: an empty price counts as free.
	 */
	public void setPrice(String price) {
		// For example, setPrice(null) and setPrice("") both store 免费, while any other text, such
		// as "5", is kept as it is.
		mPrice = (price == null || price.length() == 0) ? "免费" : price;
	}

	public int getCheckSum() {
		return mCheckSum;
	}

	public void setCheckSum(int sum) {
		mCheckSum = sum;
	}

	public int getBookType() {
		return mBookType;
	}

	public void setBookType(int type) {
		mBookType = type;
	}
}
