/*
 * Negative button for the engine download prompts: it closes the dialog and sends DOWNLOAD_NO to
 * the handler of the DownloadBiz it was built with.
 */
package com.iflytek.elpmobile.logicmodule.dictate.controllor;

import android.content.DialogInterface;

class NegativeListener implements android.content.DialogInterface.OnClickListener{
	private DownloadBiz downloadBiz;
	NegativeListener(DownloadBiz downloadBiz){
		this.downloadBiz = downloadBiz;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		downloadBiz.mDownloadHandler.sendEmptyMessage(DownloadBizInfo.DOWNLOAD_NO);
		return;        				
	}
}
