/*
 * Fetches a valid key as soon as it is constructed. The request is an HTTP GET to "<user center
 * url>/<application id>/validkey", built from GlobalVariables. The nested listener calls the
 * callback's onSuccess when the task reports progress 100. Progress values below 100 are ignored.
 */
package com.iflytek.elpmobile.app.dictateword.login.utils;

import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

public class ValidkeyUtil {

	private IValidkeyCallback callback;
	
	public ValidkeyUtil(IValidkeyCallback callback) {
		this.callback = callback;
		// The request starts from the constructor, so callback must already be assigned.
		getValidkey();
	}
	
	private void getValidkey() {
		String Url = String.format("%s/%s/validkey", GlobalVariables.getUserCenterUrl(), GlobalVariables.getApplicationId());
		ValidkeyNetworkListener validkeyListener = new ValidkeyNetworkListener();
		HTTPUtils.httpGet(Url, validkeyListener);
	}
	
	private class ValidkeyNetworkListener implements NetworkStatusListener {

		@Override
		public void onProcess(TaskInfo info) {
			// Only the progress value 100 triggers the callback.
			if (info.getProcess() == 100) {
				callback.onSuccess("");
			}
		}	
	}
}
