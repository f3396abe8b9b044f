/*
 * Downloads the new APK to a fixed path in the app's temp directory, then asks the
 * UpdateDialogBuilder to show the install dialog or an error dialog. doAction removes any earlier
 * file at that path and starts the download with this object as listener, keeping the handle so
 * that cancelAction can stop it. onProcess forwards progress on every callback but posts only
 * final Success or Fail results to mHandler, so onComplete runs on the thread that created the
 * handler. Both onProcess and onComplete first check that the builder's activity is still alive,
 * and they cancel the download if it is not.
 */
package com.iflytek.elpmobile.app.dictateword.update.action;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.elpmobile.app.dictateword.common_ui.dialog.AbstractDialogAction;
import com.iflytek.elpmobile.app.dictateword.update.UpdateDialogBuilder;
import com.iflytek.elpmobile.app.dictateword.update.UpdateStatus;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import java.io.File;

/** 
 * @ClassName: DownloadNewAcion 
 * @Description: 下载apk
 *
 */
public class DownloadNewAcion extends AbstractDialogAction implements NetworkStatusListener {

	/**
	 * Every download uses the same file name, the application id, so a new download replaces the
	 * previous file.
	 */
	private static final String TEMP_FILE_NAME = BaseGlobalVariables.getApplicationId();

	private String mUrl;

	private String mFileFullPath;

	private TaskHandle mHandle;

	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			onComplete(((TaskInfo)msg.obj).getStatus(), ((TaskInfo)msg.obj).getReason());
		}
		
	};

	public DownloadNewAcion(String url, Object delegate) {
		super(delegate);
		this.mUrl = url;
		this.mFileFullPath = String.format("%s/%s", BaseGlobalVariables.getELPTempPath(),TEMP_FILE_NAME);
	}

	@Override
	public void doAction() {
		try {
			File f = new File(mFileFullPath);
			if(f.exists())
				f.delete();
		} catch (Exception e) {
			// If the old file cannot be removed, the action ends as an IO failure and no download
			// starts.
			onComplete(NetworkStatus.Fail, NetworkStatusReason.IOError);
			return;
		}
		
		mHandle = HTTPUtils.download(mUrl, mFileFullPath, this);
		
	}

	@Override
	public void cancelAction() {
		if(mHandle!=null){
			mHandle.cancelTask();
		}
	}

	@Override
	public void onProcess(TaskInfo info) {

		if(isActivityFinished())
			return;

		if(mListener != null){
        	mListener.onActionProgress(info.getProcess());
        }

		NetworkStatus status = info.getStatus();
		if (status == NetworkStatus.Fail || status == NetworkStatus.Success) {
			// Other statuses only report progress; the final Success or Fail result is handed to
			// mHandler.
			mHandler.sendMessage(mHandler.obtainMessage(0, 0, 0, info));
        }
	}

	private void onComplete(NetworkStatus status, NetworkStatusReason reason) {
		
		if(isActivityFinished())
			return;
		
		if(mListener != null)
			mListener.onActionComplete();
		UpdateDialogBuilder dBuilder = (UpdateDialogBuilder) this.getDelegate();
		switch (status) {
		case Success:
			dBuilder.showDialog(UpdateStatus.Install ,mFileFullPath);
			break;
		case Fail:
			// Connection-related reasons show the network dialog; every other failure reason shows
			// the IO error dialog.
			if(reason == NetworkStatusReason.URLError || reason == NetworkStatusReason.NetError || reason == NetworkStatusReason.Timeout || reason == NetworkStatusReason.ConnectionError)
				dBuilder.showDialog(UpdateStatus.NetworkWeek,null);
			else
				dBuilder.showDialog(UpdateStatus.IOError,null);
			break;
		case Cancel:
			break;
		default:
			break;
		}

	}
	
	/**
	 * Returns true when the activity is null or finishing, cancelling the download first, so
	 * callers stop before touching the UI.
	 */
	private boolean isActivityFinished(){
		UpdateDialogBuilder dBuilder = (UpdateDialogBuilder) this.getDelegate();
		if(dBuilder.getActivity() == null || dBuilder.getActivity().isFinishing()){
			cancelAction();
			Log.v("DialogAction", " DownloadNewAcion cancelAction()");
			return true;
		}
		return false;
	}

}
