/*
 * Turns a message on the main looper into a controller call, setting the data and then running
 * update(). TaskExecuter can send to it, passing a background result code as what and its data as
 * obj.
 */
package com.iflytek.elpmobile.framework.msg.entity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.utils.Logging;

import org.json.JSONException;

/**
 * Serialises work for a controller onto the main thread: each message becomes
 * setData(new ViewModel(what, obj)) followed by update(), in the order the messages were sent.
 */
public class ControllerHandler extends Handler {

	private static final String TAG = "ControllerHandler";

	private IBaseController mController = null;

	public ControllerHandler(Context context, IBaseController controller) {
		// Bound to the main looper whatever thread builds it, so update() always runs on the UI
		// thread.
		super(context.getMainLooper());
		mController = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		mController.setData(new ViewModel(msg.what, msg.obj));
		try {
			mController.update();
		} catch (JSONException e) {
			// A JSON failure is only logged and the message is dropped; update()'s return value is
			// never used here.
			Logging.e(TAG, e.getMessage());
		}
	}
}
