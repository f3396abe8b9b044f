/*
 * postExecute queues a controller's update() on one shared background thread and forwards a
 * non-null result to a handler. That handler may be a ControllerHandler, whose controller then
 * runs on the UI thread. Tasks run strictly in the order they were posted.
 */
package com.iflytek.elpmobile.framework.msg.entity;

import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.utils.Logging;

import org.json.JSONException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs a controller's update off the UI thread. Tasks run one after another on a single worker,
 * so database work posted by different screens never overlaps. The result goes to the handler as
 * a Message (what = result code, obj = result data); with no handler or no result nothing is sent.
 */
public class TaskExecuter {

	private static final String TAG = "TaskExecuter";

	/**
	 * Static and single-threaded: every caller in the app shares this one queue for the life of
	 * the process.
	 */
	private static final ExecutorService sWorker = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, TAG);
					// A daemon thread does not keep the process alive when only queued work
					// remains.
					thread.setDaemon(true);
					return thread;
				}
			});

	public static void postExecute(final IBaseController controller,
			final Handler handler) {
		sWorker.execute(new Runnable() {
			@Override
			public void run() {
				IActorResult result = null;
				try {
					result = controller.update();
				} catch (JSONException e) {
					// A JSON failure is only logged and counts as no result, so nothing reaches
					// the handler.
					Logging.e(TAG, e.getMessage());
				}
				if (handler != null && result != null) {
					Message msg = handler.obtainMessage(result.getResultCode(),
							result.getResultData());
					handler.sendMessage(msg);
				}
			}
		});
	}
}
