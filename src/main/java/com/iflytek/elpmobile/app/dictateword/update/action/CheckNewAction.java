/*
 * Checks the server for a newer app version and tells the owning UpdateDialogBuilder which dialog
 * to show. doAction resolves the update URL and issues an HTTP GET with this object as the status
 * listener. onProcess then reports completion to the action listener and turns the reply's version
 * field into an UpdateStatus, which it passes to showDialog together with the download URL.
 * cancelAction sets a flag that makes any later callback return without showing a dialog.
 */
package com.iflytek.elpmobile.app.dictateword.update.action;

import android.util.Log;

import com.iflytek.elpmobile.app.dictateword.common_ui.dialog.AbstractDialogAction;
import com.iflytek.elpmobile.app.dictateword.update.UpdateDialogBuilder;
import com.iflytek.elpmobile.app.dictateword.update.UpdateStatus;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.UrlBiz;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.elpmobile.utils.UpdateUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: CheckNewAction 
 * @Description: 检测是否需要更新
 *
 */
public class CheckNewAction extends AbstractDialogAction implements NetworkStatusListener {

	private static final String TAG = "CheckNewAction";

	private TaskHandle mHandle;

	private static final String VERSION_STR = "version";

	private static final String URL_STR = "url";

	private boolean mIsUserCancel = false; //用户是否点击了取消

	public CheckNewAction(Object delegate) {
		super(delegate);
	}

	@Override
	public void doAction() {
		String url = UrlBiz.getInstance().getUrl(ConstDef.URL_UPDATE, null);
		HTTPUtils.httpGet(url, this);
	}

	@Override
	public void cancelAction() {
		if(mHandle!=null)
			mHandle.cancelTask();
		mIsUserCancel = true;
	}

	@Override
	public void onProcess(final TaskInfo info) {
		UpdateDialogBuilder dBuilder = (UpdateDialogBuilder) this.getDelegate();
		// If the builder's activity is gone or finishing, the check is cancelled and no dialog is
		// shown.
		if(dBuilder.getActivity() == null || dBuilder.getActivity().isFinishing()){
			cancelAction();
			Log.v("DialogAction", " CheckNewAction cancelAction()");
			return ;
		}
		if(mIsUserCancel)
			return; //用户取消

		switch (info.getStatus()) {
		case Success:
			if(mListener != null)
				mListener.onActionComplete();
			// Defaults to AlreayNew, so a null reply body shows the up-to-date dialog with a null
			// URL.
			UpdateStatus status = UpdateStatus.AlreayNew;
			String url = null;
			String result = info.getResult();
			if (null != result) {
				try {
					JSONObject json = new JSONObject(result);
					// url is read only when the server's version string counts as newer; otherwise
					// it stays null.
					if (UpdateUtils.hasNewVersion(json.optString(VERSION_STR))) {
						status = UpdateStatus.HasNew;
						url = json.optString(URL_STR);
					}
				} catch (JSONException e) {
					Logging.e(TAG, String.format("check update error!e.getMessage:%s", e.getMessage()));
					// A reply that is not valid JSON is reported the same way as a failed request.
					status = UpdateStatus.NetworkWeek;
				}
			}

			dBuilder.showDialog(status, url);
			break;
		case Fail:
			if(mListener != null)
				mListener.onActionComplete();
			dBuilder.showDialog(UpdateStatus.NetworkWeek,null);
			break;
		case Cancel:
			break;
		default:
			break;
		}

	}

}
