/*
 * Asks the user before downloading the speech evaluation engine or the whole-word package. The
 * download then runs under a horizontal progress dialog and its outcome is reported to the Handler
 * given to the constructor. The two check methods return true only when the files already exist;
 * otherwise they show a confirm dialog and return false at once, and the positive button starts
 * the download later. ProgressListener fetches the two engine files one after the other, and
 * AllWordListener handles the single word package. On failure or cancel, both listeners delete the
 * partial file and notify the handler.
 */
package com.iflytek.elpmobile.logicmodule.dictate.controllor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;

import com.iflytek.elpmobile.app.common_ui.R;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import java.io.File;

/**
 * 评测引擎和单词包的下载
 * 
 * 
 */
public class DownloadBiz {
	/**
	 * Receives the DownloadBizInfo codes, or 0 and 1 from AllWordListener; NegativeListener reads
	 * it too, so it has package access.
	 */
	Handler mDownloadHandler = null;
	/**
	 * 评测引擎名称
	 */
	public static final String AIET_MODEL = "aiet_model.jet";

	/**
	 * 文本数据名称
	 */
	public static final String AIET_TXT = "aiet_txtae.jet";
    
	private Context cxt = null;
   
	private void showProgressDialog(ProgressDialog dlg, String content) {
		dlg.setTitle(content);
		// 设置ProgressDialog 的进度条最大值
		dlg.setMax(100);
		// 设置ProgressDialog 的进度条风格
		dlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// 让ProgressDialog 显示
		dlg.show();
	}
    
	public DownloadBiz(){}

	public DownloadBiz(Handler downloadHandler) {

		this.mDownloadHandler = downloadHandler;
	}


	/**
	 * Local file for the word package: the temp path followed by the file name taken from
	 * getAllWordUrl.
	 */
	public String getPath() {
		return GlobalVariables.getELPTempPath()
				+ StringUtils.getUrlName(getAllWordUrl());

	}

	/**
	 * Engine files live in the application cache directory; without an application context the
	 * path is empty.
	 */
	public static String getAiETPath(String fileName) {
		Context app = NetworkUtils.getApplicationContext();
		return (app == null) ? "" : app.getCacheDir() + "/" + fileName;
	}

	private String getAllWordUrl() {
		String strURL = "";
		Context app = NetworkUtils.getApplicationContext();
		if (app == null) {
			strURL = "";
		} else {
			Resources res = app.getApplicationContext().getResources();
			// The center url, then the application id, then the fixed package file name.
			strURL = res.getString(R.string.center_url) + "/"+ GlobalVariables.getApplicationId() +"/L_111111.edp";
		}
		return strURL;
	}

	private String getAiETUrl() {
		String strURL = "";
		Context app = NetworkUtils.getApplicationContext();
		if (app == null) {
			strURL = "";
		} else {
			Resources res = app.getApplicationContext().getResources();
			// Base url ending in a slash; each engine file name is appended to it.
			strURL = res.getString(R.string.center_url) + "/"+ GlobalVariables.getApplicationId() +"/";
		}
		return strURL;
	}

	/**
	 * 查询是否有评测引擎，没有则提示下载并返回false
	 */
	public boolean downloadAiTEResource(Context cxt) {
		boolean bResult = false;
		File modelFile = new File(getAiETPath(AIET_MODEL));
		File textFile = new File(getAiETPath(AIET_TXT));
		// Both engine files must exist; if either is missing, both are deleted so the pair is
		// always fetched together.
		if (modelFile.exists() && textFile.exists()) {
			bResult = true;
		} else {
			modelFile.delete();
			textFile.delete();			
			class Postivelistener implements DialogInterface.OnClickListener {
				private Context mContext = null;
				private boolean isStillDownload = false;
				
				public Postivelistener(Context cxt) {
					super();
					this.mContext = cxt;
				}
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// Off WiFi, the first click sets isStillDownload and shows a second prompt
					// that reuses this listener, so confirming that prompt starts the download
					// instead of asking again.
					if (!NetworkUtils.isWiFiActive() && !isStillDownload) {
						isStillDownload = true;
						popAlertDialog(mContext, "您当前不是WiFi环境，是否确定下载？", "是", this, "否", new NegativeListener(DownloadBiz.this));
					} else {
						downloadAiTEResourceAction(mContext);
					}

				}
			}

			Postivelistener posListener = new Postivelistener(cxt);
			NegativeListener negListener = new NegativeListener(this);
			popAlertDialog(cxt, "使用语音功能需要下载评测引擎，是否确定下载（5MB）？", "是", posListener, "否", negListener);
			
		}
		return bResult;
	}

	public boolean downloadAllWordResource(Context cxt,
			NetworkStatusListener l) {
		boolean bResult = false;
		File wordFile = new File(getPath());
		if (wordFile.exists()) {
			bResult = true;

		} else {
			// Only the word package file is checked, and its negative button just closes the
			// dialog without a handler message.
			wordFile.delete();
			
			class Postivelistener implements DialogInterface.OnClickListener {
				private Context mContext = null;
				private NetworkStatusListener mListener = null;

				public Postivelistener(Context cxt, NetworkStatusListener l) {
					super();
					this.mContext = cxt;
					this.mListener = l;
				}

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					downloadAllWordResourceAction(mContext, mListener);

				}
			}
			Postivelistener posListener = new Postivelistener(cxt, l);
			
			DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};

			popAlertDialog(cxt, "使用单词辨识需要下载单词包，是否确定下载？", "是", posListener, "否", negListener);

		}
		return bResult;
	}

	private void downloadAiTEResourceAction(Context cxt) {

		ProgressDialog dlg = new ProgressDialog(cxt);
		showProgressDialog(dlg, "正在下载引擎包......");
		ProgressListener pl = new ProgressListener(cxt, dlg);
		// The model file is fetched first; ProgressListener moves on to the text file when this
		// one completes.
		pl.setFile(getAiETPath("aiet_model.jet"));
		TaskHandle task = HTTPUtils.download(getAiETUrl()
				+ "aiet_model.jet", pl.getFile(), pl);
		pl.setTask(task);
	}

	public void downloadAllWordResourceAction(Context cxt,
			NetworkStatusListener l) {

		ProgressDialog dlg = new ProgressDialog(cxt);
		showProgressDialog(dlg, "正在下载单词包......");
		AllWordListener pl = new AllWordListener(cxt, dlg);
		pl.setFile(getPath());
		TaskHandle task = HTTPUtils.download(getAllWordUrl(), getPath(), pl);
		pl.setTask(task);
	}

	/****
	 * 
	 * 弹出提示对话框
	 * 
	 */
	private void popAlertDialog(Context context, String title,
			String posText,
			android.content.DialogInterface.OnClickListener posListener,
			String negText,
			android.content.DialogInterface.OnClickListener negListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(title);
		builder.setPositiveButton(posText, posListener);
		builder.setNegativeButton(negText, negListener);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/*****
	 * 
	 * 内部类listener，接收 进度更新 将状态信息发送给 handler以改变UI
	 * 
	 */
	class ProgressListener implements NetworkStatusListener {

		private ProgressDialog mDlg = null;
		/**
		 * 0 while the model file downloads, 1 after the switch to the text file.
		 */
		private int mIndex = 0;
		private String mFile = "";
		/**
		 * true marks a dismiss as the user's. Code that dismisses the dialog itself sets it to
		 * false first, and the dismiss listener then resets it to true.
		 */
		private boolean isManuCancel = true;
		private TaskHandle mTask = null;

		public ProgressListener(Context cxt, ProgressDialog dlg) {
			super();
			mDlg = dlg;
			mDlg.setCanceledOnTouchOutside(false);

			mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// A user dismiss deletes the file being written, cancels the current task and
					// sends DOWNLOAD_CANCEL.
					if (isManuCancel) {
						isManuCancel = false;
						File file = new File(mFile);
						file.delete();
						if (mTask != null) {
							mTask.cancelTask();
						}
						mDownloadHandler.sendEmptyMessage(DownloadBizInfo.DOWNLOAD_CANCEL);
					} else {
						isManuCancel = true;
					}
				}
			});

		}

		public void setFile(String file) {
			mFile = file;
		}

		public String getFile() {
			return mFile;
		}

		public void setTask(TaskHandle task) {
			mTask = task;
		}

		@Override
		public void onProcess(TaskInfo info) {
			// Any non-OK reason sends DOWNLOAD_FAIL and deletes only the current stage's file;
			// clearing isManuCancel stops the dismiss from also reporting a cancel.
			if (info.getReason() != NetworkStatusReason.OK) {
				mDownloadHandler.sendEmptyMessage(DownloadBizInfo.DOWNLOAD_FAIL);
				File file = new File(mFile);
				file.delete();
				isManuCancel = false;
				mDlg.dismiss();
			} else {

				// The first 100 percent ends the model stage. mIndex becomes 1, and mFile and
				// mTask are replaced, so a later cancel or failure acts on the text file download,
				// which this same listener follows.
				if (info.getProcess() == 100 && mIndex == 0) {
					mIndex++;
					mDlg.setProgress(info.getProcess());
					setFile(getAiETPath("aiet_txtae.jet"));
					mTask = HTTPUtils.download(getAiETUrl()
							+ "aiet_txtae.jet", mFile, this);
				} else {

					mDlg.setProgress(info.getProcess());

					// Only 100 percent in the second stage reports DOWNLOAD_COMPLETE.
					if (info.getProcess() == 100 && mIndex > 0) {
						mDownloadHandler.sendEmptyMessage(DownloadBizInfo.DOWNLOAD_COMPLETE);
						isManuCancel = false;
						mDlg.dismiss();
					}
				}
			}
		}

	}

	/*****
	 * 
	 * 内部类listener，接收 进度更新 将状态信息发送给 handler以改变UI
	 * 
	 */
	class AllWordListener implements NetworkStatusListener {

		private ProgressDialog mDlg = null;
		private int mIndex = 0;
		private String mFile = "";
		private boolean isManuCancel = true;
		private TaskHandle mTask = null;

		public AllWordListener(Context cxt, ProgressDialog dlg) {
			super();
			mDlg = dlg;
			mDlg.setCanceledOnTouchOutside(false);
			mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (isManuCancel) {
						isManuCancel = false;
						File file = new File(mFile);
						file.delete();
						if (mTask != null) {
							mTask.cancelTask();
						}
						mDownloadHandler.sendEmptyMessage(1);
					} else {
						isManuCancel = true;
					}
				}
			});

		}

		public void setFile(String file) {
			mFile = file;
		}

		public String getFile() {
			return mFile;
		}

		public void setTask(TaskHandle task) {
			mTask = task;
		}

		@Override
		public void onProcess(TaskInfo info) {
			// Same flow as ProgressListener but with one stage: failure sends 1, completion at 100
			// percent sends 0, and a user dismiss cancels the task and sends 1.
			if (info.getReason() != NetworkStatusReason.OK) {
				mDownloadHandler.sendEmptyMessage(1);
				File file = new File(mFile);
				file.delete();
				isManuCancel = false;
				mDlg.dismiss();
			} else {

				mDlg.setProgress(info.getProcess());

				if (info.getProcess() == 100) {
					mDownloadHandler.sendEmptyMessage(0);
					isManuCancel = false;
					mDlg.dismiss();
				}

			}
		}

	}
}
