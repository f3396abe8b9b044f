/*
 * Gives the volume list its own names for CategoryHelper's shared operations, bound to table
 * volume. Unlike grade and publisher, it passes false as the base constructor's second argument.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import java.util.List;

import com.iflytek.elpmobile.logicmodule.book.model.VolumeInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

/**
 * 册别列表 (table volume)
 */
public class VolumeHelper extends CategoryHelper<VolumeInfo> {

	public VolumeHelper() {
		super("volume", false);
	}

	@Override
	protected VolumeInfo newInfo() {
		return new VolumeInfo();
	}

	public void getVolumeList(NetworkStatusListener listener) {
		getList(listener);
	}

	public void deleteVolumes(String appId) {
		deleteAll(appId);
	}

	public boolean insertVolume(VolumeInfo info) {
		return insert(info);
	}

	public List<VolumeInfo> getVolumes(String appId) {
		return getAll(appId);
	}
}
