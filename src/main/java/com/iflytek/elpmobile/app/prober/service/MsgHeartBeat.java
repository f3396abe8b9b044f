/*
 * A heartbeat whose period comes from a string resource. On each run it checks the user's push
 * setting and fetches the messages newer than the stored id. In the HTTP callback it posts one
 * notification per new message and stores the largest id seen.
 */
package com.iflytek.elpmobile.app.prober.service;

import android.content.Context;
import android.content.Intent;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.filepage.ShellFilePage;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.task.IHeartbeat;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * While 接收推送信息 is on, asks the centre server every msgpush_time seconds for the push
 * messages newer than the last one shown:
 * GET {center_url}/message/userapplist.php?since={id} gives [{"id":n,"title":"..","content":".."}].
 * Each new message becomes a notification that opens ShellFilePage with its content as "data".
 */
public class MsgHeartBeat implements IHeartbeat {

	/** ini key: id of the newest message shown */
	static final String LAST_ID_KEY = "push_msg_last_id";

	private static final int NOTIFICATION_ID_BASE = 100;

	private Context mContext;

	private int mSmallIcon;

	private long mPeriod;

	public MsgHeartBeat(Context context, int smallIcon) {
		mContext = context;
		mSmallIcon = smallIcon;
		// msgpush_time is in seconds and must parse as a whole number; e.g. "600" gives 600000 ms.
		mPeriod = Long.parseLong(context.getString(R.string.msgpush_time)) * 1000;
	}

	@Override
	public long getPeriod() {
		return mPeriod;
	}

	@Override
	public void onHeartbeat() {
		// The setting is read on each run, so switching it off takes effect at the next beat.
		if (!new UserSettingHelper().getPushInformation()) {
			return;
		}
		// the service's process has not read the addresses into GlobalVariables
		String url = String.format(ConstDef.USER_REMIND_URL, mContext.getString(R.string.center_url))
				+ "?since=" + IniUtils.getString(LAST_ID_KEY, "0");
		HTTPUtils.httpGet(url, new NetworkStatusListener() {
			@Override
			public void onProcess(TaskInfo info) {
				// Failures and empty replies are dropped and the stored id stays, so the next run
				// asks for the same range.
				if (info.getStatus() == NetworkStatus.Success && !info.isEmpty()) {
					showMessages(info.getResult());
				}
			}
		});
	}

	private void showMessages(String reply) {
		JSONArray messages;
		try {
			messages = new JSONArray(reply);
		} catch (JSONException e) {
			// A reply that is not an array is ignored, and the stored id is left unchanged.
			return;
		}
		long last = StringUtils.parseInt(IniUtils.getString(LAST_ID_KEY, "0"));
		long newest = last;
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			// Messages at or below the stored id are skipped, and so are entries with no id while
			// the stored id is 0 or more, since optLong then gives 0.
			if (message == null || message.optLong("id") <= last) {
				continue;
			}
			long id = message.optLong("id");
			String title = message.optString("title");
			String content = message.optString("content");
			Intent intent = new Intent(mContext, ShellFilePage.class);
			intent.putExtra("data", content);
			// Each message id gets its own notification id, e.g. message 7 posts as 107; a
			// repeated id replaces the earlier notification.
			Notifications.show(mContext, mSmallIcon, NOTIFICATION_ID_BASE + (int) id,
					StringUtils.isEmpty(title) ? ConstDef.CONTENTTITLE : title, content, intent);
			// The array need not be sorted, since the maximum is kept; storing it afterwards is
			// what stops the next request repeating these messages.
			newest = Math.max(newest, id);
		}
		IniUtils.putString(LAST_ID_KEY, String.valueOf(newest));
	}
}
