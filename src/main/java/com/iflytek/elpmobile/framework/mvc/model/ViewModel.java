/*
 * Immutable after construction; ControllerHandler builds one from a message's what and obj.
 */
package com.iflytek.elpmobile.framework.mvc.model;

/**
 * Input of a controller: a command and the data it works on.
 */
public class ViewModel {

	private int mCommand = 0;
	private Object mModelData = null;

	public ViewModel(int command, Object modelData) {
		mCommand = command;
		mModelData = modelData;
	}

	public int getCommand() {
		return mCommand;
	}

	public Object getModelData() {
		return mModelData;
	}
}
