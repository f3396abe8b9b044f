/*
 * Keeps the local publisher, grade and volume tables in step with a resource center.
 * upgradeResourceDataList posts the three list keys to the center. The reply carries one record
 * per key with a modify time, and that is compared with the rows stored for the current
 * application id. Each key that changed or is new starts its own list request. That list's reply
 * replaces the stored table wholesale and broadcasts a sync-success event. Every request is
 * asynchronous, and ResourceDataListener routes each reply by the key it was built with.
 */
package com.iflytek.elpmobile.logicmodule.dictate.cache;

import android.content.ContentValues;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.book.dao.GradeHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.PublisherHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.ResourceDataHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.VolumeHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.GradeInfo;
import com.iflytek.elpmobile.logicmodule.book.model.PublisherInfo;
import com.iflytek.elpmobile.logicmodule.book.model.ResourceDataInfo;
import com.iflytek.elpmobile.logicmodule.book.model.VolumeInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 资源数据管理类，主要功能为缓存各种资源数据的URL及时间戳
 * 
 * 
 */
public class ResourceDataManager {

	/**
	 * 更新的地址对应关键字：请求资源类别信息
	 */
	public static final String CATEGORY_INFO = "category";

	/**
	 * 更新的地址对应关键字：请求出版社列表
	 */
	public static final String PUBLISHER_INFO = "category/publisher/list";

	/**
	 * 更新的地址对应关键字：请求年级列表
	 */
	public static final String GRADE_INFO = "category/grade/list";

	/**
	 * 更新的地址对应关键字：请求册别列表
	 */
	public static final String VOLUME_INFO = "category/volume/list";

	/**
	 * Keys sent in the download_list request; the constructor fills it with the publisher, grade
	 * and volume keys in that order, and CATEGORY_INFO is never added.
	 */
	private List<String> mRequestKeys = new ArrayList<String>();

	public ResourceDataManager() {
		Add(PUBLISHER_INFO);
		Add(GRADE_INFO);
		Add(VOLUME_INFO);
	}

	private void Add(String value) {
		mRequestKeys.add(value);
	}

	/**
	 * 请求各个资源类别的信息
	 */
	public void upgradeResourceDataList(String centerUrl) {
		ContentValues values = new ContentValues();
		// A listener keyed with CATEGORY_INFO passes the reply to updateResourceDataList once the
		// post reaches 100 percent with a non-empty body.
		ResourceDataListener listener = new ResourceDataListener(CATEGORY_INFO);
		// 拼接json
		ResourceDataHelper helper = new ResourceDataHelper();
		values.put("download_list", helper.getRequestJSON(mRequestKeys));
		HTTPUtils.httpPost(centerUrl, values, listener);
	}

	/**
	 * Each received record is checked against the stored one with the same key. A differing modify
	 * time, or a key with no stored record, starts a fresh list request and then writes the
	 * record; an unchanged key is skipped. The result is always true.
	 */
	private boolean updateResourceDataList(List<ResourceDataInfo> dataList) {
		String appId = BaseGlobalVariables.getApplicationId();

		ResourceDataHelper helper = new ResourceDataHelper();
		Map<String, ResourceDataInfo> dataMap = helper
				.getResourceDatas(appId);

		Iterator<ResourceDataInfo> infoIt = dataList.iterator();
		ResourceDataInfo info = null;
		while (infoIt.hasNext()) {
			// 获取资源类型信息
			info = infoIt.next();
			// 如果存在，则判断时间搓是否有变化，如果没有变化，则略过，有变化，则更新整个资源内容
			if (dataMap.containsKey(info.getKey())) {
				ResourceDataInfo dateMapInfo = dataMap.get(info.getKey());
				// equals is called on the stored time, so a stored record needs a non-null modify
				// time here.
				if (!dateMapInfo.getModifyTime()
						.equals(info.getModifyTime())) {
					// The record is written as soon as the list request is started, because the
					// url methods return true without waiting for the reply.
					if (updateResourceData(info)) {
						helper.updateResourceData(info);
					}
				}
			} else { // 如果不存在，则重新获取资源内容，并更新数据库
				if (updateResourceData(info)) {
					helper.insertResourceData(info);
				}
			}
		}

		return true;
	}

	/**
	 * Dispatches on the key; any key other than the three list keys returns false, so its record
	 * is neither inserted nor updated.
	 */
	private boolean updateResourceData(ResourceDataInfo info) {
		boolean bResult = false;
		// 年级
		if (GRADE_INFO.equals(info.getKey())) {
			bResult = updateGradeListUrl();
		}
		// 出版社
		else if (PUBLISHER_INFO.equals(info.getKey())) {
			bResult = updatePublisherListUrl();
		}
		// 册别
		else if (VOLUME_INFO.equals(info.getKey())) {
			bResult = updateVolumeListUrl();
		}
		return bResult;
	}

	/**
	 * Starts an asynchronous grade list request whose reply reaches updateGradeList through a
	 * GRADE_INFO listener; true only means the request was issued.
	 */
	private boolean updateGradeListUrl() {
		GradeHelper helper = new GradeHelper();
		ResourceDataListener listener = new ResourceDataListener(GRADE_INFO);
		helper.getGradeList(listener);
		return true;
	}

	private boolean updateVolumeListUrl() {
		VolumeHelper helper = new VolumeHelper();
		ResourceDataListener listener = new ResourceDataListener(VOLUME_INFO);
		helper.getVolumeList(listener);
		return true;
	}

	private boolean updatePublisherListUrl() {
		PublisherHelper helper = new PublisherHelper();
		ResourceDataListener listener = new ResourceDataListener(
				PUBLISHER_INFO);
		helper.getPublisherList(listener);
		return true;
	}

	/**
	 * Deletes every grade stored for the application id, inserts the parsed ones and broadcasts
	 * SYN_SUCC_Grade. A null or empty parse leaves the table untouched, sends no broadcast and
	 * returns false, so a bad reply keeps the existing rows.
	 */
	private boolean updateGradeList(String strJson) {
		boolean bResult = false;
		GradeHelper helper = new GradeHelper();
		List<GradeInfo> infos = helper.parseJson(new StringBuilder(strJson));
		if (infos != null && infos.size() != 0) {
			String appId = BaseGlobalVariables.getApplicationId();
			// 删除数据库里面的年级
			helper.deleteGrades(appId);
			// 更新新的年级
			for (GradeInfo info : infos) {
				helper.insertGrade(info);
			}

			// 发送广播
			AppModule.instace().broadcast(null, ConstDef.SYN_SUCC_Grade, null);

			bResult = true;
		}
		return bResult;
	}

	/**
	 * Same delete-then-insert flow as updateGradeList, for publishers, ending with
	 * SYN_SUCC_Publisher.
	 */
	private boolean updatePublisherList(String strJson) {
		boolean bResult = false;
		PublisherHelper helper = new PublisherHelper();
		List<PublisherInfo> infos = helper.parseJson(new StringBuilder(strJson));
		if (infos != null && infos.size() != 0) {
			String appId = BaseGlobalVariables.getApplicationId();
			// 删除数据库里面的出版社
			helper.deletePublishers(appId);
			// 更新新的出版社
			for (PublisherInfo info : infos) {
				helper.insertPublisher(info);
			}

			// 发送广播
			AppModule.instace().broadcast(null, ConstDef.SYN_SUCC_Publisher, null);

			bResult = true;
		}
		return bResult;
	}

	/**
	 * Same delete-then-insert flow as updateGradeList, for volumes, ending with SYN_SUCC_Volume.
	 */
	private boolean updateVolumeList(String strJson) {
		boolean bResult = false;
		VolumeHelper helper = new VolumeHelper();
		List<VolumeInfo> infos = helper.parseJson(new StringBuilder(strJson));
		if (infos != null && infos.size() != 0) {
			String appId = BaseGlobalVariables.getApplicationId();
			// 删除数据库里面的册别
			helper.deleteVolumes(appId);
			// 更新新的册别
			for (VolumeInfo info : infos) {
				helper.insertVolume(info);
			}

			// 发送广播
			AppModule.instace().broadcast(null, ConstDef.SYN_SUCC_Volume, null);

			bResult = true;
		}
		return bResult;
	}

	/*****
	 * 
	 * 内部类listener，接收请求结果并按关键字更新对应的资源数据
	 * 
	 */
	public class ResourceDataListener implements NetworkStatusListener {

		/**
		 * Chooses which update runs when the reply arrives; it is set once by the constructor.
		 */
		private String mKey = "";

		public ResourceDataListener(String key) {
			super();
			mKey = key;
		}

		@Override
		public void onProcess(TaskInfo info) {
			// Only a finished task (process 100) with a non-empty result is handled. Partial
			// progress callbacks and empty bodies are ignored, and an unknown key does nothing.
			if (info.getProcess() == 100 && !StringUtils.isEmpty(info.getResult())) {
				// 资源类别信息
				if (CATEGORY_INFO.equals(mKey)) {
					ResourceDataHelper helper = new ResourceDataHelper();
					List<ResourceDataInfo> infos = helper
							.parseResponeJson(info.getResult());
					// A null parse skips the comparison, keeping every stored record.
					if (infos != null) {
						updateResourceDataList(infos);
					}
				}
				// 年级
				else if (GRADE_INFO.equals(mKey)) {
					updateGradeList(info.getResult());
				}
				// 出版社
				else if (PUBLISHER_INFO.equals(mKey)){
					updatePublisherList(info.getResult());
				}
				// 册别
				else if (VOLUME_INFO.equals(mKey)){
					updateVolumeList(info.getResult());
				}
			}
		}

	}
}
