/*
 * Requests a book's detail over HTTP and, once the caller has the reply text, parses it into a
 * BookDetailInfo kept in this helper. The request and the parse are separate steps: getBookDetail
 * only starts the GET. The listener's reply must be passed to parseJson before getBookDetailInfo
 * returns anything, and each parse replaces the kept detail.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookDetailInfo;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;

/**
 * 云书库课本详情: fetched from {resource_url}/{appId}/resource{ext}/{bookId} as one JSON object
 * with the book's fields, "size" (MB), "downloadCount" and "wordList" [{"text","translate"}].
 */
public class BookDetailHelper {

	private BookDetailInfo mDetail = null;

	public void getBookDetail(String bookId, NetworkStatusListener listener) {
		// For example, resource url R, app id A, ext E and book id 42 give "R/A/resourceE/42".
		String url = String.format("%s/%s/resource%s/%s", BaseGlobalVariables.getResourceUrl(),
				BaseGlobalVariables.getApplicationId(), BaseGlobalVariables.getServiceExt(), bookId);
		HTTPUtils.httpGet(url, listener);
	}

	/**
	 * Keeps the parsed detail for getBookDetailInfo; false (and no detail) on a malformed reply.
	 */
	public boolean parseJson(String text) {
		// Cleared first, so a failed parse never leaves an earlier detail behind.
		mDetail = null;
		try {
			JSONObject json = (JSONObject) new JSONTokener(text).nextValue();
			BookDetailInfo book = new BookDetailInfo();
			// "id" is the only required field: getString throws when it is absent, and the catch
			// turns that into false. Other fields take opt defaults, "" for strings and 0 for
			// ints.
			book.setId(json.getString("id"));
			book.setTitle(json.optString("title"));
			// A reply without appId is treated as belonging to the running application.
			book.setAppId(json.optString("appId", BaseGlobalVariables.getApplicationId()));
			book.setPublisherCode(json.optString("publisherCode"));
			book.setPublisherId(json.optString("publisherId"));
			book.setPublisherName(json.optString("publisherName"));
			book.setGradeCode(json.optString("gradeCode"));
			book.setGradeId(json.optString("gradeId"));
			book.setGradeName(json.optString("gradeName"));
			book.setVolumeCode(json.optString("volumeCode"));
			book.setVolumeId(json.optString("volumeId"));
			book.setVolumeName(json.optString("volumeName"));
			book.setResource(json.optString("resource"));
			book.setChargeResource(json.optString("chargeResource"));
			book.setResourceName(json.optString("resourceName"));
			book.setCoverPicture(json.optString("coverPicture"));
			book.setPrice(json.optString("price"));
			book.setCheckSum(json.optInt("checkSum"));
			book.setBookType(json.optInt("bookType"));
			book.setSize(json.optString("size", "0"));
			book.setDownloadCount(json.optString("downloadCount", "0"));
			JSONArray words = json.optJSONArray("wordList");
			for (int i = 0; words != null && i < words.length(); i++) {
				// An item that is not an object throws and discards the whole detail, not just
				// that word.
				JSONObject item = words.getJSONObject(i);
				HashMap<String, String> word = new HashMap<String, String>();
				word.put("text", item.optString("text"));
				word.put("translate", item.optString("translate"));
				book.getWordList().add(word);
			}
			mDetail = book;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mDetail != null;
	}

	public BookDetailInfo getBookDetailInfo() {
		return mDetail;
	}
}
