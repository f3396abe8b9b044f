/*
 * The shell binds the login layout and builds SceneLogin, which creates ActorLogin and binds it to
 * the login root view. The actor sends either a name-and-password login or, after a social
 * authorisation, an OpenId login through UserPatternBiz.httpLogin, and the reply comes back in
 * update through NetworkStatusControllor.getResult. mPassword and mOAuthFrom carry the kind of
 * request in flight over to that reply. A reply that parses is stored as the local user, made
 * current in the ini file and the globals together with its token, then broadcast before the
 * screen finishes.
 */
package com.iflytek.elpmobile.app.user.login;

import android.content.Context;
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
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.logicmodule.user.controller.UserPatternBiz;
import com.iflytek.elpmobile.logicmodule.user.dao.OnlineUserHelper;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.Auth3rdConst;
import com.iflytek.elpmobile.logicmodule.user.model.EnumLoginType;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.socialoauth.framework.OAuthLoginInfoBuilder;
import com.iflytek.elpmobile.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.socialoauth.model.IOAuthImpl;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Login screen. A user who logs in becomes the current user (ini "user_name", name and token),
 * then message 16 goes out. Opened from the welcome page (extra "usersetting" not "true"), it
 * also sends 2104 so that the welcome page goes on to the books.
 */
public class ShellLoginFrame extends BaseShell {

	private SceneLogin mStartScene = null;

	@Override
	public void onLoadView() {
		// The view is bound first because the scene's constructor attaches it.
		View v = BindView(false, R.layout.setting_login);
		mStartScene = new SceneLogin(this, v);
	}

	@Override
	public BaseScene getStartScene() {
		return mStartScene;
	}

	@Override
	public String getShellName() {
		// The shell is identified by its simple class name.
		return this.getClass().getSimpleName();
	}

	@Override
	public void OnClosed() {

	}

	@Override
	public boolean handleMessage(Context context, int what, Object param) {
		// This shell handles no broadcast messages, so it always returns false.
		return false;
	}

	public class SceneLogin extends BaseScene {

		private ActorLogin mActorLogin = null;

		public SceneLogin(BaseShell shell, View view) {
			super(shell);
			// The actor is created before AttachView, so mActorLogin is already set whenever
			// onLoadView binds it.
			mActorLogin = new ActorLogin(this);
			AttachView(view);
		}

		@Override
		public BaseActor getStartActor() {
			return mActorLogin;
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
			bindView2Actor(mActorLogin, R.id.setting_login_ui);
		}
	}

	public class ActorLogin extends BaseActor {

		private EditText mNameEdit = null;
		private EditText mPasswordEdit = null;
		/** the password sent, kept for the reply (the server does not echo it) */
		private String mPassword = "";
		/** the social type of a third-party login waiting for its reply, or null */
		private String mOAuthFrom = null;

		public ActorLogin(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			mNameEdit = (EditText) findViewById(R.id.login_name_email);
			mPasswordEdit = (EditText) findViewById(R.id.login_password);
			setOnClickListener(R.id.login_btn_complete);
			setOnClickListener(R.id.forget_password);
			setOnClickListener(R.id.login_via_qq);
			setOnClickListener(R.id.login_via_weibo);
			super.onLoadView();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn_complete:
				login();
				break;
			case R.id.forget_password:
				// the user server has no password mail
				Toast.makeText(getContext(), "找回密码服务暂不可用", Toast.LENGTH_SHORT).show();
				break;
			case R.id.login_via_qq:
				loginOAuth(EnumSocialType.Tencent, Auth3rdConst.TENCENT_APP_ID, Auth3rdConst.SOCIAL_TYPE_TENCENT);
				break;
			case R.id.login_via_weibo:
				loginOAuth(EnumSocialType.Sina, Auth3rdConst.SINA_APP_ID, Auth3rdConst.SOCIAL_TYPE_SINA);
				break;
			default:
				break;
			}
		}

		private void login() {
			// The name is trimmed, but the password is sent exactly as typed, so leading or
			// trailing spaces stay part of it.
			String name = mNameEdit.getText().toString().trim();
			String password = mPasswordEdit.getText().toString();
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(password)) {
				Toast.makeText(getContext(), "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Clearing mOAuthFrom marks the reply as a local login, so loginOK leaves the memo
			// alone. The typed password is kept because parseUserJson receives it along with the
			// reply.
			mPassword = password;
			mOAuthFrom = null;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", name);
			params.put("password", password);
			UserPatternBiz.httpLogin(EnumLoginType.Local, this, params);
		}

		/**
		 * Authorises with the social service, then logs its account in at the user server. The
		 * social type stands for the user while the account is not known yet.
		 */
		private void loginOAuth(EnumSocialType type, String appId, final String socialType) {
			OAuthLoginInfoBuilder builder = new OAuthLoginInfoBuilder(type);
			builder.setAppID(appId);
			GlobalVariables.getOAuthImpl(getContext(), socialType, builder.toOAuthLoginInfo(),
					new CallBackListener() {
						@Override
						public void onSuccess(Object obj) {
							// An OAuth login has no password, so parseUserJson gets an empty one.
							// The social type is remembered so that loginOK stores it as the
							// user's memo.
							mPassword = "";
							mOAuthFrom = socialType;
							HashMap<String, String> params = new HashMap<String, String>();
							// The callback object is cast to IOAuthImpl, and its OpenID, together
							// with the social type, identifies the account at the user server.
							params.put("OpenId", ((IOAuthImpl) obj).getLoginInfo().getOpenID());
							params.put("OAuthFrom", socialType);
							UserPatternBiz.httpLogin(EnumLoginType.OAuth, ActorLogin.this, params);
						}

						@Override
						public void onFail(int ret, String msg) {
							// An empty failure message from the social side is replaced by a
							// generic one.
							Toast.makeText(getContext(), StringUtils.isEmpty(msg) ? "第三方登录暂不可用" : msg,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onCancel() {
							Toast.makeText(getContext(), "第三方登录已取消", Toast.LENGTH_SHORT).show();
						}
					});
		}

		@Override
		public IActorResult update() throws JSONException {
			// A null result leaves nothing to handle, so the update does nothing.
			TaskInfo result = NetworkStatusControllor.getResult(this);
			if (result == null) {
				return null;
			}
			if (result.getStatus() == NetworkStatus.Success) {
				UserInfo user = new UserInfo();
				StringBuilder message = new StringBuilder();
				// parseUserJson fills user and returns 0 on success. Otherwise message may hold
				// the server's reason, which is shown when it is not empty.
				if (new OnlineUserHelper().parseUserJson(result.getResult(), mPassword, user, message) == 0) {
					loginOK(user);
				} else {
					Toast.makeText(getContext(), message.length() > 0 ? message.toString() : "登录失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// On a network failure the controller builds the text, given the name of the
				// action.
				Toast.makeText(getContext(), NetworkStatusControllor.getMessage(getContext(), result, "登录"),
						Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		private void loginOK(UserInfo user) {
			// Only an OAuth login has a social type to record; a local login keeps whatever memo
			// the parsed user carries.
			if (mOAuthFrom != null) {
				user.setMemo(mOAuthFrom);
			}
			UserHelper userHelper = new UserHelper();
			// The stored copy is read before modifyUser overwrites it, so the head-portrait update
			// gets both the earlier and the new record.
			UserInfo localUser = userHelper.getUser(user.getUserName());
			userHelper.modifyUser(user);
			// A first login on this device has no stored copy, so no head-portrait update runs.
			if (localUser != null) {
				HeadPortraitBiz.updateHeadPortrait(getContext(), localUser, user, "在线获取头像");
			}
			// The ini entry, the in-memory user name and the token are all set together, so the
			// saved and the running current user agree.
			IniUtils.putString("user_name", user.getUserName());
			GlobalVariables.setUserName(user.getUserName());
			BaseGlobalVariables.setToken(user.getToken());
			Toast.makeText(getContext(), "登录成功", Toast.LENGTH_SHORT).show();
			AppModule.instace().broadcast(getContext(), 16, null);
			// Comparing with "true" first makes a missing extra count as "not from settings", so
			// the welcome-page broadcast is the default.
			if (!"true".equals(getContext().getIntent().getStringExtra("usersetting"))) {
				AppModule.instace().broadcast(getContext(), 2104, null);
			}
			// The screen finishes only after both broadcasts have gone out.
			getContext().finish();
		}
	}
}
