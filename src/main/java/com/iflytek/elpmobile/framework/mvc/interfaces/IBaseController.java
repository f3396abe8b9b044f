/*
 * Implemented by BaseActor; TaskExecuter and ControllerHandler drive it.
 */
package com.iflytek.elpmobile.framework.mvc.interfaces;

import com.iflytek.elpmobile.framework.mvc.model.ViewModel;

import org.json.JSONException;

/**
 * A controller is given its input with setData and does its work in update.
 */
public interface IBaseController {

	void setData(ViewModel viewModel);

	/**
	 * Null means nothing to report: TaskExecuter then sends no message.
	 */
	IActorResult update() throws JSONException;
}
