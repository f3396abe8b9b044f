/*
 * Gives the grade list its own names for CategoryHelper's shared operations, bound to table grade.
 * Each method forwards unchanged, and newInfo supplies the GradeInfo objects for the base to fill.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import java.util.List;

import com.iflytek.elpmobile.logicmodule.book.model.GradeInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

/**
 * 年级列表 (table grade)
 */
public class GradeHelper extends CategoryHelper<GradeInfo> {

	public GradeHelper() {
		super("grade", true);
	}

	@Override
	protected GradeInfo newInfo() {
		return new GradeInfo();
	}

	public void getGradeList(NetworkStatusListener listener) {
		getList(listener);
	}

	public void deleteGrades(String appId) {
		deleteAll(appId);
	}

	public boolean insertGrade(GradeInfo info) {
		return insert(info);
	}

	public List<GradeInfo> getGrades(String appId) {
		return getAll(appId);
	}
}
