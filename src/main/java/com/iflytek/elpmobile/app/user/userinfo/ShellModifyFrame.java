/*
 * Lets the current user edit the stored profile and password on one screen. BaseShell.onCreate
 * calls onLoadView, which binds the layout and builds SceneModify; the scene's AttachView binds
 * setting_modify_ui to ActorModify. ActorModify fills the fields from the stored user, sends them
 * as a GET through NetworkStatusControllor, and handles the reply in update(). mNewPassword
 * carries a pending password from send() to update(), and update() clears it on every reply.
 */
package com.iflytek.elpmobile.app.user.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.UrlBiz;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.dao.OnlineUserHelper;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * The current (local) user's details: name, email, gender, birthday and grade can be changed,
 * and, in a dialog, the password. Changes go to the user server first and are kept here once it
 * agrees; then message 19 goes out.
 */
public class ShellModifyFrame extends BaseShell {

	/**
	 * Null until BaseShell.onCreate calls onLoadView.
	 */
	private SceneModify mStartScene = null;

	@Override
	public void onLoadView() {
		View v = BindView(false, R.layout.setting_modify);
		// The scene registers with this shell in its constructor and attaches the view at once, so
		// the actor is bound and filled before this method returns.
		mStartScene = new SceneModify(this, v);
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
		// Broadcasts are ignored here, message 19 from this screen included.
		return false;
	}

	public class SceneModify extends BaseScene {

		private ActorModify mActorModify = null;

		public SceneModify(BaseShell shell, View view) {
			super(shell);
			// The actor must exist before AttachView, because AttachView runs onLoadView, which
			// binds mActorModify; in the reverse order a null actor would be bound.
			mActorModify = new ActorModify(this);
			AttachView(view);
		}

		@Override
		public BaseActor getStartActor() {
			return mActorModify;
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
			// The actor takes over a view that is already in the layout; its AttachView runs
			// ActorModify.onLoadView.
			bindView2Actor(mActorModify, R.id.setting_modify_ui);
		}
	}

	public class ActorModify extends BaseActor {

		/** the editable fields, in the order of the modify address's parameters after username */
		private final int[] mFieldIds = { R.id.register_name, R.id.register_birthday,
				R.id.register_email, R.id.register_gender, R.id.register_grade };
		/**
		 * The stored record. After a successful save it is replaced by the parsed reply, and its
		 * password is reused when no new one is sent.
		 */
		private UserInfo mUser = null;
		/** the new password while its change waits for the server, else null */
		private String mNewPassword = null;

		public ActorModify(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			// No stored record for the global user name closes the screen, and the return keeps
			// the code below from using a null mUser.
			mUser = new UserHelper().getUser(GlobalVariables.getUserName());
			if (mUser == null) {
				getContext().finish();
				return;
			}
			((TextView) findViewById(R.id.modify_username)).setText(mUser.getUserName());
			// Must follow mFieldIds index by index, e.g. values[2], the email, goes into
			// register_email.
			String[] values = { mUser.getName(), mUser.getBirthday(), mUser.getEmail(),
					mUser.getGender(), mUser.getGradeCode() };
			for (int i = 0; i < mFieldIds.length; i++) {
				((EditText) findViewById(mFieldIds[i])).setText(values[i]);
			}
			setOnClickListener(R.id.register_btn_complete);
			setOnClickListener(R.id.modify_password);
			super.onLoadView();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn_complete:
				// Both nulls mean no password parameters, and mNewPassword is reset, so update()
				// treats the reply as a profile save.
				send(null, null);
				break;
			case R.id.modify_password:
				showPasswordDialog();
				break;
			default:
				break;
			}
		}

		/**
		 * Sends the fields; with a password change, the old and the new password as well.
		 */
		private void send(String oldPassword, String newPassword) {
			// One slot more than the fields: the user name at 0, then the trimmed fields in
			// mFieldIds order, six values for five fields.
			String[] values = new String[mFieldIds.length + 1];
			values[0] = mUser.getUserName();
			for (int i = 0; i < mFieldIds.length; i++) {
				values[i + 1] = ((EditText) findViewById(mFieldIds[i])).getText().toString().trim();
			}
			String url = UrlBiz.getInstance().getUrl(ConstDef.URL_MODIFY, values);
			if (newPassword != null) {
				// The passwords are URL-encoded so characters such as '&' or '=' cannot split the
				// query, e.g. "a&b" is sent as "a%26b".
				url += "&pwd=" + encode(oldPassword) + "&newpwd=" + encode(newPassword);
			}
			// Set before the request goes out, so update() can tell a password change from a
			// profile save.
			mNewPassword = newPassword;
			// The controller is keyed to this actor; update() fetches the outcome with
			// NetworkStatusControllor.getResult(this).
			HTTPUtils.httpGet(url, new NetworkStatusControllor(ConstDef.URL_MODIFY, this));
		}

		private void showPasswordDialog() {
			final View view = ActivityCenter.getView(getContext(), R.layout.setting_modify_password);
			new AlertDialog.Builder(getContext()).setTitle(R.string.modify_password).setView(view)
					.setPositiveButton(R.string.modify, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Unlike the profile fields, the passwords are not trimmed, so spaces
							// count.
							String oldPassword = text(view, R.id.modify_oldpassword);
							String newPassword = text(view, R.id.modify_newpassword);
							// Both passwords must be non-empty and the new one must match the
							// confirmation. Otherwise a toast is shown and nothing is sent, and
							// the user has to reopen the dialog.
							if (StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(newPassword)) {
								Toast.makeText(getContext(), "请输入原密码和新密码", Toast.LENGTH_SHORT).show();
							} else if (!newPassword.equals(text(view, R.id.modify_ensurepassword))) {
								Toast.makeText(getContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
							} else {
								send(oldPassword, newPassword);
							}
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}

		private String text(View view, int id) {
			return ((EditText) view.findViewById(id)).getText().toString();
		}

		@Override
		public IActorResult update() throws JSONException {
			// Null means there is no outcome yet. Nothing changes, and the pending password is
			// kept for the real reply.
			TaskInfo result = NetworkStatusControllor.getResult(this);
			if (result == null) {
				return null;
			}
			if (result.getStatus() == NetworkStatus.Success) {
				boolean passwordChange = mNewPassword != null;
				UserInfo user = new UserInfo();
				StringBuilder message = new StringBuilder();
				// The parser stores this password in the new record: the new password after a
				// password change, else the old one.
				String password = passwordChange ? mNewPassword : mUser.getPassword();
				// 0 means the reply parsed as success; otherwise the parser may have put the
				// server's text into message.
				if (new OnlineUserHelper().parseUserJson(result.getResult(), password, user, message) == 0) {
					// what the server does not send stays as it was
					user.setLocalPath(mUser.getLocalPath());
					user.setTimeStamp(mUser.getTimeStamp());
					user.setMemo(mUser.getMemo());
					new UserHelper().modifyUser(user);
					mUser = user;
					Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
					// The broadcast is posted to the main looper, so every live shell, this one
					// included, gets it after update() returns.
					AppModule.instace().broadcast(getContext(), 19, null);
					// After a password change the screen stays open for further edits; a profile
					// save closes it.
					if (!passwordChange) {
						getContext().finish();
					}
				} else {
					Toast.makeText(getContext(), message.length() > 0 ? message.toString() : "修改失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), NetworkStatusControllor.getMessage(getContext(), result, "修改资料"),
						Toast.LENGTH_SHORT).show();
			}
			// Cleared on every outcome, success or failure, so a later save without a password is
			// not taken for a password change.
			mNewPassword = null;
			return null;
		}
	}

	/**
	 * Every Java platform must support UTF-8, so in practice the catch never returns the raw
	 * value.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
