/*
 * A locked map from BookManager's "resource/unitId" keys to parsed word lists; the lists are
 * stored and returned as given, not copied.
 */
package com.iflytek.elpmobile.logicmodule.book.cache;

import com.iflytek.elpmobile.logicmodule.book.model.DetailInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The word lists of the units read so far, keyed by packet file and unit id.
 */
public class DetailManager {

	private Map<String, List<DetailInfo>> mDetails = new HashMap<String, List<DetailInfo>>();

	public synchronized List<DetailInfo> getDetails(String key) {
		return mDetails.get(key);
	}

	public synchronized void putDetails(String key, List<DetailInfo> details) {
		mDetails.put(key, details);
	}

	/**
	 * After this, the next getUnitWords call rereads each packet.
	 */
	public synchronized void clearAllDetails() {
		mDetails.clear();
	}
}
