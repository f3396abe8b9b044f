/*
 * A shell that inflates the feedback layout into one scene with one actor, which does all the
 * work. The actor counts characters as the message is typed, checks and posts the form, and keeps
 * the send button disabled while the post is out. It handles the reply in update(), re-enabling
 * the button and either closing the screen or reporting the failure.
 */
package com.iflytek.elpmobile.app.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback screen: the message (its length counted as it is typed) and a contact are posted to
 * the centre server's feedback address. An empty message is not sent.
 */
public class ShellFeedbackFrame extends BaseShell {

	/** the longest message the content field takes (its maxLength) */
	private static final int MAX_LENGTH = 500;

	private SceneFeedback mStartScene = null;

	@Override
	public void onLoadView() {
		// The inflated view is handed to the scene, which attaches it.
		View v = BindView(false, R.layout.opinion_feedback);
		mStartScene = new SceneFeedback(this, v);
	}

	@Override
	public BaseScene getStartScene() {
		return mStartScene;
	}

	@Override
	public String getShellName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void OnClosed() {

	}

	@Override
	public boolean handleMessage(Context context, int what, Object param) {
		return false;
	}

	public class SceneFeedback extends BaseScene {

		private ActorFeedback mActorFeedback = null;

		public SceneFeedback(BaseShell shell, View view) {
			super(shell);
			// The actor is created before the view is attached, so it already exists when
			// onLoadView binds it.
			mActorFeedback = new ActorFeedback(this);
			AttachView(view);
		}

		@Override
		public BaseActor getStartActor() {
			return mActorFeedback;
		}

		@Override
		protected void onInitScence() {

		}

		@Override
		protected void onCloseScence() {

		}

		@Override
		protected void onReleaseScence() {

		}

		@Override
		public void onLoadView() {
			// Ties the actor to the opinion_feedback_ui part of the attached layout.
			bindView2Actor(mActorFeedback, R.id.opinion_feedback_ui);
		}
	}

	public class ActorFeedback extends BaseActor {

		private EditText mContent = null;
		private EditText mContact = null;
		private TextView mLength = null;
		private View mSend = null;

		public ActorFeedback(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			mContent = (EditText) findViewById(R.id.feedback_content);
			mContact = (EditText) findViewById(R.id.feedback_contact_edit);
			mLength = (TextView) findViewById(R.id.feedback_content_length);
			mSend = findViewById(R.id.feedback_send);
			mContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Shown as typed/limit, e.g. a 12-character message reads 12/500; this only
					// counts and cuts nothing.
					mLength.setText(s.length() + "/" + MAX_LENGTH);
				}
			});
			setOnClickListener(R.id.feedback_cancel);
			setOnClickListener(R.id.feedback_send);
			super.onLoadView();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback_cancel:
				// Cancel closes the whole screen without sending.
				getContext().finish();
				break;
			case R.id.feedback_send:
				send();
				break;
			default:
				break;
			}
		}

		private void send() {
			// Only the message is checked: a message of spaces counts as empty, while an empty
			// contact is still sent.
			String content = mContent.getText().toString().trim();
			if (content.length() == 0) {
				Toast.makeText(getContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
				return;
			}
			ContentValues form = new ContentValues();
			form.put("content", content);
			form.put("contact", mContact.getText().toString().trim());
			form.put("username", GlobalVariables.getUserName());
			// The address is center_url, then "/", the application id and "/feedback".
			String url = getResources().getString(R.string.center_url) + "/"
					+ GlobalVariables.getApplicationId() + "/feedback";
			// The button stays off until update() handles the reply, so repeated taps cannot post
			// the same message twice.
			mSend.setEnabled(false);
			HTTPUtils.httpPost(url, form, new NetworkStatusControllor(0, this));
		}

		@Override
		public IActorResult update() throws JSONException {
			// Returns before anything changes when there is no result.
			TaskInfo result = NetworkStatusControllor.getResult(this);
			if (result == null) {
				return null;
			}
			// Re-enabled on every outcome, so a failed send can be tried again.
			mSend.setEnabled(true);
			if (result.getStatus() != NetworkStatus.Success) {
				// the text stays for another try
				Toast.makeText(getContext(), NetworkStatusControllor.getMessage(getContext(), result, "发送反馈"),
						Toast.LENGTH_SHORT).show();
			} else if (isAccepted(result.getResult())) {
				Toast.makeText(getContext(), "反馈已发送，谢谢您的意见", Toast.LENGTH_SHORT).show();
				getContext().finish();
			} else {
				Toast.makeText(getContext(), "反馈发送失败", Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		/** the server's reply is {"isSuccess":"true",...} when it took the message */
		private boolean isAccepted(String reply) {
			try {
				// optString turns a JSON true into "true" as well, so both {"isSuccess":true} and
				// {"isSuccess":"true"} count; a missing key gives "", and a reply that is not a
				// JSON object gives false.
				return reply != null && "true".equals(new JSONObject(reply).optString("isSuccess"));
			} catch (JSONException e) {
				return false;
			}
		}
	}
}
