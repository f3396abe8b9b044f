/*
 * Uses the same shell, scene and actor chain as login. ActorRegister reads eight form fields,
 * checks them, and builds the register URL from them through UrlBiz, then sends it with
 * HTTPUtils.httpGet. update parses the reply with the password kept in mPassword. On success the
 * user is stored, made current with its token, and broadcast before the screen finishes. The rules
 * link opens ShellRuleFrame.
 */
package com.iflytek.elpmobile.app.user.register;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.UrlBiz;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.dao.OnlineUserHelper;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import org.json.JSONException;

/**
 * Register screen. The new account is registered at the user server, kept on this device and
 * becomes the current user; then message 17 goes out (and 2104 when opened from the welcome
 * page, as for a login).
 */
public class ShellRegisterFrame extends BaseShell {

	private SceneRegister mStartScene = null;

	@Override
	public void onLoadView() {
		View v = BindView(false, R.layout.setting_register);
		mStartScene = new SceneRegister(this, v);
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
		// This shell handles no broadcast messages.
		return false;
	}

	public class SceneRegister extends BaseScene {

		private ActorRegister mActorRegister = null;

		public SceneRegister(BaseShell shell, View view) {
			super(shell);
			// The actor is created before AttachView, so mActorRegister is already set whenever
			// onLoadView binds it.
			mActorRegister = new ActorRegister(this);
			AttachView(view);
		}

		@Override
		public BaseActor getStartActor() {
			return mActorRegister;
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
			bindView2Actor(mActorRegister, R.id.setting_register_ui);
		}
	}

	public class ActorRegister extends BaseActor {

		/** the form's fields, in the order of the register address's parameters */
		private final int[] mFieldIds = { R.id.register_username, R.id.register_password,
				R.id.register_ensure_password, R.id.register_name, R.id.register_birthday,
				R.id.register_email, R.id.register_gender, R.id.register_grade };
		/**
		 * This is the password that was sent, handed to parseUserJson together with the reply.
		 */
		private String mPassword = "";

		public ActorRegister(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			setOnClickListener(R.id.register_btn_complete);
			setOnClickListener(R.id.register_rulemid);
			super.onLoadView();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.register_btn_complete:
				register();
				break;
			case R.id.register_rulemid:
				Intent intent = new Intent();
				// ShellRuleFrame shows the about page only when this extra is 4; any other value
				// gives the registration rules.
				intent.putExtra("rule_about", ConstDef.RULE_VIEW);
				intent.setClass(getContext(), ShellRuleFrame.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

		private void register() {
			String[] values = new String[mFieldIds.length];
			for (int i = 0; i < mFieldIds.length; i++) {
				// Every field is trimmed, the passwords included, so spaces at either end never
				// reach the server. register() relies on indexes 0 to 2 being the user name, the
				// password and the confirmation.
				values[i] = ((EditText) findViewById(mFieldIds[i])).getText().toString().trim();
			}
			// Only the user name, the password and the confirmation are required. Empty optional
			// fields still go into the URL as empty values.
			if (StringUtils.isEmpty(values[0]) || StringUtils.isEmpty(values[1])
					|| StringUtils.isEmpty(values[2])) {
				Toast.makeText(getContext(), "请填写用户名、密码和确认密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The check compares the trimmed values, so "abc " and "abc" count as matching.
			if (!values[1].equals(values[2])) {
				Toast.makeText(getContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
			mPassword = values[1];
			// All eight values fill the URL_REGISTER address in mFieldIds order.
			String url = UrlBiz.getInstance().getUrl(ConstDef.URL_REGISTER, values);
			// The controller carries URL_REGISTER and this actor, whose update then reads the
			// result.
			HTTPUtils.httpGet(url, new NetworkStatusControllor(ConstDef.URL_REGISTER, this));
		}

		@Override
		public IActorResult update() throws JSONException {
			TaskInfo result = NetworkStatusControllor.getResult(this);
			if (result == null) {
				return null;
			}
			if (result.getStatus() == NetworkStatus.Success) {
				UserInfo user = new UserInfo();
				StringBuilder message = new StringBuilder();
				// parseUserJson returns 0 on success; otherwise message may hold the server's
				// reason.
				if (new OnlineUserHelper().parseUserJson(result.getResult(), mPassword, user, message) == 0) {
					registerOK(user);
				} else {
					Toast.makeText(getContext(), message.length() > 0 ? message.toString() : "注册失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), NetworkStatusControllor.getMessage(getContext(), result, "注册"),
						Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		private void registerOK(UserInfo user) {
			// The record is stored directly; unlike login, no earlier local copy is read and no
			// head-portrait update runs.
			new UserHelper().modifyUser(user);
			IniUtils.putString("user_name", user.getUserName());
			GlobalVariables.setUserName(user.getUserName());
			BaseGlobalVariables.setToken(user.getToken());
			Toast.makeText(getContext(), "注册成功", Toast.LENGTH_SHORT).show();
			AppModule.instace().broadcast(getContext(), 17, null);
			// A missing usersetting extra counts as coming from the welcome page, so 2104 follows
			// 17.
			if (!"true".equals(getContext().getIntent().getStringExtra("usersetting"))) {
				AppModule.instace().broadcast(getContext(), 2104, null);
			}
			getContext().finish();
		}
	}
}
