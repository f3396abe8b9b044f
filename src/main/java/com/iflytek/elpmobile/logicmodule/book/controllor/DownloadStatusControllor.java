/*
 * Filters network reports down to the final Success or Fail and delivers them through
 * NetworkStatusControllor.deliver on the context's main looper. Unlike NetworkStatusControllor, it
 * records nothing for getResult, so a controller driven by it must read the TaskInfo from the
 * ViewModel.
 */
package com.iflytek.elpmobile.logicmodule.book.controllor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

/**
 * For downloads: when the download ends, successful or not, the controller gets
 * setData(ViewModel(command, taskInfo)) and update() on the main thread. Progress is not passed on.
 */
public class DownloadStatusControllor implements NetworkStatusListener {

	private Context mContext;
	private int mCommand;
	private IBaseController mTarget;

	public DownloadStatusControllor(Context context, int command, IBaseController target) {
		mContext = context;
		mCommand = command;
		mTarget = target;
	}

	@Override
	public void onProcess(final TaskInfo info) {
		if (info.getStatus() != NetworkStatus.Success && info.getStatus() != NetworkStatus.Fail) {
			return;
		}
		Looper main = mContext.getMainLooper();
		// On the main thread the result is delivered at once; from a worker thread it is posted to
		// a Handler on the main looper, so update() always runs on the UI thread.
		if (Looper.myLooper() == main) {
			NetworkStatusControllor.deliver(mTarget, mCommand, info);
		} else {
			new Handler(main).post(new Runnable() {
				@Override
				public void run() {
					NetworkStatusControllor.deliver(mTarget, mCommand, info);
				}
			});
		}
	}
}
