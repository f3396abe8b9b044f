/*
 * Delivers a request's final status to one controller on whatever thread reports it, and keeps the
 * last TaskInfo per controller in a shared map for getResult. getMessage turns a TaskInfo into
 * text for the user, chosen by status and failure reason.
 */
package com.iflytek.elpmobile.logicmodule.book.controllor;

import android.content.Context;

import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.mvc.model.ViewModel;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import org.json.JSONException;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands the outcome of a request to a controller: when the request ends (success or failure) the
 * controller gets setData(ViewModel(command, taskInfo)) and update(), and reads the TaskInfo with
 * getResult. Progress reports are not passed on.
 */
public class NetworkStatusControllor implements NetworkStatusListener {

	/**
	 * Weak keys, so a controller no longer referenced elsewhere loses its pending result; access
	 * is guarded by locking the map itself.
	 */
	private static final Map<IBaseController, TaskInfo> sResults = new WeakHashMap<IBaseController, TaskInfo>();

	private int mCommand;
	private IBaseController mTarget;

	public NetworkStatusControllor(int command, IBaseController target) {
		mCommand = command;
		mTarget = target;
	}

	@Override
	public void onProcess(TaskInfo info) {
		if (info.getStatus() != NetworkStatus.Success && info.getStatus() != NetworkStatus.Fail) {
			return;
		}
		synchronized (sResults) {
			// Stored before delivery, so update() can already fetch it with getResult.
			sResults.put(mTarget, info);
		}
		deliver(mTarget, mCommand, info);
	}

	static void deliver(IBaseController target, int command, TaskInfo info) {
		target.setData(new ViewModel(command, info));
		try {
			// A JSONException from update() is printed and dropped; other exceptions reach the
			// caller.
			target.update();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The outcome last handed to this controller, once; null when there is none.
	 */
	public static TaskInfo getResult(IBaseController target) {
		synchronized (sResults) {
			return sResults.remove(target);
		}
	}

	/**
	 * A line for the user telling how the request for "what" ended.
	 */
	public static String getMessage(Context context, TaskInfo info, String what) {
		if (info.getStatus() == NetworkStatus.Success) {
			return what + "成功";
		}
		// A reason not listed gives the plain failure text; with Timeout, what "下载" gives
		// "下载失败，连接超时".
		switch (info.getReason()) {
		case NetError:
			return what + "失败，网络不可用";
		case Timeout:
			return what + "失败，连接超时";
		case URLError:
			return what + "失败，地址有误";
		case ConnectionError:
			return what + "失败，无法连接服务器";
		case AccountException:
			return what + "失败，账号异常";
		case IOError:
			return what + "失败，读写文件出错";
		default:
			return what + "失败";
		}
	}
}
