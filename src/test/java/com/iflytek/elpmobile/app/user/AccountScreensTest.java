/*
 * Checks registration, login, automatic login, account changes, the head image and log-off, each
 * from the screen button that opens it. Every test starts and stops the app through
 * ScreenTestSupport. Most start a ProbeShell first so that it records the broadcast message
 * numbers the account jobs send. Server replies come back on other threads, so results are awaited
 * with waitFor. A change is checked in several places at once: GlobalVariables, the user name
 * saved through IniUtils, the user kept by UserHelper, the token, and the views of screens still
 * open.
 */
package com.iflytek.elpmobile.app.user;

import static com.iflytek.elpmobile.app.user.ScreenTestSupport.follow;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.openSettings;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.start;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.ShellBookFrame;
import com.iflytek.elpmobile.app.dictateword.setting.ShellSettingFrame;
import com.iflytek.elpmobile.app.dictateword.welcomepage.ShellEnterSofte;
import com.iflytek.elpmobile.app.user.ScreenTestSupport.ProbeShell;
import com.iflytek.elpmobile.app.user.login.ShellLoginFrame;
import com.iflytek.elpmobile.app.user.register.ShellRegisterFrame;
import com.iflytek.elpmobile.app.user.register.ShellRuleFrame;
import com.iflytek.elpmobile.app.user.userinfo.ShellModifyFrame;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.socialoauth.framework.OAuthLoginInfoBuilder;
import com.iflytek.elpmobile.socialoauth.model.CallBackListener;
import com.iflytek.elpmobile.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.socialoauth.tencent.TencentOAuthImpl;
import com.iflytek.elpmobile.utils.IniUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** The account jobs, each from the button of the app that starts it. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.startApp();
	}

	@After
	public void tearDown() {
		ScreenTestSupport.stopApp();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Polled by waitFor until the probe has recorded the given message number.
	 */
	private static Callable<Boolean> received(final ProbeShell probe, final int what) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return probe.messages.contains(what);
			}
		};
	}

	/**
	 * Compares only the latest toast. A matching toast that was followed by another does not
	 * count.
	 */
	private static Callable<Boolean> toasted(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** tom, registered with the server; with saved, also kept on this device as its last login left him */
	private static void tom(boolean saved) throws Exception {
		// Opening and closing the stream sends the register request to the local server. The reply
		// body is not read.
		new URL("http://127.0.0.1:18080/user/1000/register?username=tom&pwd=secret&ensurepwd=secret&name=Tom")
				.openStream().close();
		if (saved) {
			// Writes the user to the local store, the saved user name and the global name, as a
			// past login would have left them.
			UserInfo user = new UserInfo();
			user.setUserName("tom");
			user.setPassword("secret");
			user.setName("Tom");
			new UserHelper().modifyUser(user);
			IniUtils.putString("user_name", "tom");
			GlobalVariables.setUserName("tom");
		}
	}

	/** the book frame, as the welcome opens it once the demo book is loaded */
	private static ShellBookFrame openBookFrame() {
		// Loads the demo data the way the welcome does before it opens the book frame.
		Director.getInstance().InitContext(RuntimeEnvironment.getApplication());
		Director.getInstance().loadDataContext();
		return start(ShellBookFrame.class, new Intent(RuntimeEnvironment.getApplication(), ShellBookFrame.class));
	}

	@Test
	public void registerFromSettingsChecksTheFormThenMakesTheNewAccountTheCurrentUser() throws Exception {
		// Started before the screens, so that message 17 cannot be sent before the probe exists.
		ProbeShell probe = start(ProbeShell.class, null);
		ShellSettingFrame settings = openSettings();
		ShellRegisterFrame screen = follow(settings, R.id.user_setting_register_btn, ShellRegisterFrame.class);
		type(screen, R.id.register_username, "lily");
		screen.findViewById(R.id.register_btn_complete).performClick();
		// A user name without a password is refused before any request is sent.
		assertEquals("请填写用户名、密码和确认密码", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.register_password, "abc123");
		type(screen, R.id.register_ensure_password, "abc124");
		type(screen, R.id.register_name, "Lily");
		screen.findViewById(R.id.register_btn_complete).performClick();
		// With every field filled in, differing passwords are refused.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.register_ensure_password, "abc123");
		screen.findViewById(R.id.register_btn_complete).performClick();
		// 17 is the message sent after registration succeeds.
		assertTrue(waitFor(received(probe, 17)));
		assertEquals("lily", GlobalVariables.getUserName());
		assertEquals("lily", IniUtils.getString("user_name", ""));
		assertEquals("Lily", new UserHelper().getUser("lily").getName());
		assertTrue(screen.isFinishing());
		// The settings screen, still open below, now shows the logged-in view with the new name.
		assertTrue(settings.findViewById(R.id.user_setting_logined).isShown());
		assertEquals("lily", text(settings, R.id.user_setting_username));
	}

	@Test
	public void loginFromTheBookMenuRefusesAnEmptyFieldAndAWrongPasswordThenKeepsTheUser() throws Exception {
		// The server knows the account, but this device has nothing saved for it.
		tom(false);
		ProbeShell probe = start(ProbeShell.class, null);
		ShellBookFrame book = openBookFrame();
		ShellLoginFrame screen = follow(book, R.id.books_main_login, ShellLoginFrame.class);
		type(screen, R.id.login_name_email, "tom");
		screen.findViewById(R.id.login_btn_complete).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.login_password, "guess");
		screen.findViewById(R.id.login_btn_complete).performClick();
		assertTrue(waitFor(toasted("用户名或密码错误")));
		// The wrong password leaves no user logged in.
		assertEquals("", GlobalVariables.getUserName());

		type(screen, R.id.login_password, "secret");
		screen.findViewById(R.id.login_btn_complete).performClick();
		// 16 is the message sent after login succeeds.
		assertTrue(waitFor(received(probe, 16)));
		assertEquals("tom", GlobalVariables.getUserName());
		assertEquals("tom", IniUtils.getString("user_name", ""));
		assertFalse(BaseGlobalVariables.getToken().isEmpty());
		// The password is kept in the local user store after login.
		assertEquals("secret", new UserHelper().getUser("tom").getPassword());
		assertTrue(screen.isFinishing());
		// the book menu now shows the user instead of the login buttons
		assertEquals("tom", text(book, R.id.username));
		assertEquals(View.GONE, book.findViewById(R.id.books_main_login).getVisibility());
	}

	@Test
	public void nextStartTheWelcomeLogsTheSavedUserInByItself() throws Exception {
		tom(true);
		// app_used skips the guide. The global name is cleared while the saved name stays, so the
		// welcome must log in from what is stored.
		IniUtils.putInt("app_used", 1);
		GlobalVariables.setUserName("");
		ShellEnterSofte welcome = start(ShellEnterSofte.class,
				new Intent(RuntimeEnvironment.getApplication(), ShellEnterSofte.class));
		// the data loads 10 ms after the start, and the login goes out with it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertTrue(waitFor(toasted("登录成功")));
		assertEquals("tom", GlobalVariables.getUserName());
		assertFalse(BaseGlobalVariables.getToken().isEmpty());

		// The remaining second lets the welcome start the book frame. The book frame is then
		// started from that intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		ShellBookFrame book = start(ShellBookFrame.class, next);
		assertEquals("tom", text(book, R.id.username));
	}

	@Test
	public void modifyFromSettingsChangesThePasswordThenTheDetails() throws Exception {
		tom(true);
		ProbeShell probe = start(ProbeShell.class, null);
		ShellSettingFrame settings = openSettings();
		// Tapping the user name in settings opens the modify screen, filled in with the stored
		// details.
		final ShellModifyFrame screen = follow(settings, R.id.user_setting_username, ShellModifyFrame.class);
		assertEquals("Tom", text(screen, R.id.register_name));

		screen.findViewById(R.id.modify_password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.modify_oldpassword)).setText("secret");
		((EditText) dialog.findViewById(R.id.modify_newpassword)).setText("fresh");
		((EditText) dialog.findViewById(R.id.modify_ensurepassword)).setText("fresh");
		// The dialog's positive button sends the change. Message 19 follows once it succeeds.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(received(probe, 19)));
		assertEquals("fresh", new UserHelper().getUser("tom").getPassword());

		type(screen, R.id.register_name, "Tommy");
		screen.findViewById(R.id.register_btn_complete).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return screen.isFinishing();
			}
		}));
		assertEquals("Tommy", new UserHelper().getUser("tom").getName());
		// Saving the details later must not undo the password change.
		assertEquals("fresh", new UserHelper().getUser("tom").getPassword());
	}

	/** a picture of one colour, as the gallery or the camera hands it back */
	private static Bitmap picture(int color) {
		// A 400 × 300 image in one colour, so any pixel of the shown image gives that colour.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	private static int headColor(Activity screen, int id) {
		Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
		// The shown image is 160 wide, and pixel (80, 80) falls within it.
		assertEquals(160, shown.getWidth());
		return shown.getPixel(80, 80);
	}

	/** taps the head image, chooses in the picker, and returns the picture to the screen */
	private static void pickHead(Activity screen, int headId, int choice, Intent picture) {
		screen.findViewById(headId).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		// The picker starts an activity for a result. That same request is answered with RESULT_OK
		// and the given picture intent.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, picture);
		// Lets the screen's result handling post its update before the views are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void headImageShowsInSettingsAndTheBookMenuThenLogOffClearsTheUser() throws Exception {
		tom(true);
		ProbeShell probe = start(ProbeShell.class, null);
		ShellBookFrame book = openBookFrame();
		ShellSettingFrame settings = follow(book, R.id.main_bom_setting, ShellSettingFrame.class);
		assertEquals("tom", text(settings, R.id.user_setting_username));

		// from settings, a photo picked in the gallery
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG at quality 100, so the pixel colour survives the encoding exactly.
		picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Every call returns a new stream over the same bytes, so the picture can be read more
		// than once.
		shadowOf(settings.getContentResolver()).registerInputStreamSupplier(picked, new Supplier<InputStream>() {
			@Override
			public InputStream get() {
				return new ByteArrayInputStream(png.toByteArray());
			}
		});
		pickHead(settings, R.id.user_setting_head_image, R.id.select_photo, new Intent().setData(picked));
		assertEquals(Color.RED, headColor(settings, R.id.user_setting_head_image));
		// One pick updates both the settings screen and the book menu below it.
		assertEquals(Color.RED, headColor(book, R.id.user_head_portrait));

		// from the book menu, a photo taken with the camera
		pickHead(book, R.id.user_head_portrait, R.id.take_pictures,
				new Intent().putExtra("data", picture(Color.BLUE)));
		assertEquals(Color.BLUE, headColor(book, R.id.user_head_portrait));
		assertEquals(Color.BLUE, headColor(settings, R.id.user_setting_head_image));

		settings.findViewById(R.id.user_setting_logoff_btn).performClick();
		assertEquals("", GlobalVariables.getUserName());
		assertEquals("", BaseGlobalVariables.getToken());
		// With a default of tom, getting "" shows that the saved name was written empty, not just
		// left unread.
		assertEquals("", IniUtils.getString("user_name", "tom"));
		assertTrue(settings.findViewById(R.id.user_setting_login).isShown());
		// 18 is the message sent after log-off.
		assertTrue(waitFor(received(probe, 18)));
		assertEquals(View.VISIBLE, book.findViewById(R.id.books_main_login).getVisibility());
		// the book frame closes the screens above it
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutAndRulesShowTheirPagesAndQQLoginIsUnavailable() {
		ShellSettingFrame settings = openSettings();
		ShellRuleFrame page = follow(settings, R.id.user_setting_about_btn, ShellRuleFrame.class);
		// The about page loads a local asset page into the WebView.
		assertEquals("file:///android_asset/rule/about.html",
				shadowOf((WebView) page.findViewById(R.id.rule_web)).getLastLoadedUrl());

		ShellRegisterFrame register = follow(settings, R.id.user_setting_register_btn, ShellRegisterFrame.class);
		page = follow(register, R.id.register_rulemid, ShellRuleFrame.class);
		assertEquals("file:///android_asset/rule/rule.html",
				shadowOf((WebView) page.findViewById(R.id.rule_web)).getLastLoadedUrl());

		ShellLoginFrame login = follow(settings, R.id.user_setting_login_btn, ShellLoginFrame.class);
		login.findViewById(R.id.login_via_qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The social sign-in button shows a toast whose text contains the unavailable marker.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("不可用"));

		// a QQ sign-in whose profile or share request fails tells its listener so
		final List<String> told = new ArrayList<String>();
		CallBackListener listener = new CallBackListener() {
			public void onSuccess(Object obj) {
				told.add("success");
			}

			public void onFail(int ret, String msg) {
				told.add(msg);
			}

			public void onCancel() {
				told.add("cancel");
			}
		};
		TencentOAuthImpl qq = new TencentOAuthImpl(new OAuthLoginInfoBuilder(EnumSocialType.Tencent).toOAuthLoginInfo());
		qq.pushUserInfo(listener);
		qq.upload(login, "text", "", listener);
		// Both calls report failure with the same message, in order, and neither reports success
		// nor cancel.
		assertEquals(Arrays.asList("QQ服务暂不可用", "QQ服务暂不可用"), told);
	}
}
