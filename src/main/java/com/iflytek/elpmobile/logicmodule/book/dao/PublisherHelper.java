/*
 * Gives the publisher list its own names for CategoryHelper's shared operations, bound to table
 * publisher. Each method forwards unchanged to the base, and newInfo supplies the PublisherInfo
 * objects the base fills.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import java.util.List;

import com.iflytek.elpmobile.logicmodule.book.model.PublisherInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

/**
 * 出版社列表 (table publisher)
 */
public class PublisherHelper extends CategoryHelper<PublisherInfo> {

	public PublisherHelper() {
		super("publisher", true);
	}

	@Override
	protected PublisherInfo newInfo() {
		return new PublisherInfo();
	}

	public void getPublisherList(NetworkStatusListener listener) {
		getList(listener);
	}

	public void deletePublishers(String appId) {
		deleteAll(appId);
	}

	public boolean insertPublisher(PublisherInfo info) {
		return insert(info);
	}

	public List<PublisherInfo> getPublishers(String appId) {
		return getAll(appId);
	}
}
