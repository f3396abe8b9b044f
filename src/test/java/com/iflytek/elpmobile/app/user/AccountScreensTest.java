package com.iflytek.elpmobile.app.user;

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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.iflytek.elpmobile.app.common_ui.cropimage.CropHelper;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.user.ScreenTestSupport.ProbeShell;
import com.iflytek.elpmobile.app.user.login.ShellLoginFrame;
import com.iflytek.elpmobile.app.user.register.ShellRegisterFrame;
import com.iflytek.elpmobile.app.user.register.ShellRuleFrame;
import com.iflytek.elpmobile.app.user.userinfo.ShellModifyFrame;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.IniUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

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

	/** opened from settings, as ActorSettingMain opens it */
	private static <T extends Activity> T open(Class<T> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("usersetting", "true");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static Callable<Boolean> received(final ProbeShell probe, final int what) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return probe.messages.contains(what);
			}
		};
	}

	@Test
	public void registerChecksThePasswordsThenMakesTheNewAccountTheCurrentUser() throws Exception {
		ProbeShell probe = Robolectric.buildActivity(ProbeShell.class).setup().get();
		ShellRegisterFrame screen = open(ShellRegisterFrame.class);
		type(screen, R.id.register_username, "lily");
		type(screen, R.id.register_password, "abc123");
		type(screen, R.id.register_ensure_password, "abc124");
		type(screen, R.id.register_name, "Lily");
		screen.findViewById(R.id.register_btn_complete).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.register_ensure_password, "abc123");
		screen.findViewById(R.id.register_btn_complete).performClick();
		assertTrue(waitFor(received(probe, 17)));
		assertEquals("lily", GlobalVariables.getUserName());
		assertEquals("lily", IniUtils.getString("user_name", ""));
		assertEquals("Lily", new UserHelper().getUser("lily").getName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPasswordThenKeepsTheUser() throws Exception {
		new URL("http://127.0.0.1:18080/user/1000/register?username=tom&pwd=secret&ensurepwd=secret")
				.openStream().close();
		ProbeShell probe = Robolectric.buildActivity(ProbeShell.class).setup().get();
		ShellLoginFrame screen = open(ShellLoginFrame.class);
		type(screen, R.id.login_name_email, "tom");
		screen.findViewById(R.id.login_btn_complete).performClick();
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.login_password, "guess");
		screen.findViewById(R.id.login_btn_complete).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals("", GlobalVariables.getUserName());

		type(screen, R.id.login_password, "secret");
		screen.findViewById(R.id.login_btn_complete).performClick();
		assertTrue(waitFor(received(probe, 16)));
		assertEquals("tom", GlobalVariables.getUserName());
		assertEquals("tom", IniUtils.getString("user_name", ""));
		assertFalse(BaseGlobalVariables.getToken().isEmpty());
		assertEquals("secret", new UserHelper().getUser("tom").getPassword());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void modifyChangesThePasswordThenTheDetails() throws Exception {
		new URL("http://127.0.0.1:18080/user/1000/register?username=tom&pwd=secret&ensurepwd=secret&name=Tom")
				.openStream().close();
		UserInfo user = new UserInfo();
		user.setUserName("tom");
		user.setPassword("secret");
		user.setName("Tom");
		new UserHelper().modifyUser(user);
		GlobalVariables.setUserName("tom");
		ProbeShell probe = Robolectric.buildActivity(ProbeShell.class).setup().get();
		final ShellModifyFrame screen = Robolectric.buildActivity(ShellModifyFrame.class).setup().get();
		assertEquals("Tom", ((EditText) screen.findViewById(R.id.register_name)).getText().toString());

		screen.findViewById(R.id.modify_password).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.modify_oldpassword)).setText("secret");
		((EditText) dialog.findViewById(R.id.modify_newpassword)).setText("fresh");
		((EditText) dialog.findViewById(R.id.modify_ensurepassword)).setText("fresh");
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
		assertEquals("fresh", new UserHelper().getUser("tom").getPassword());
	}

	@Test
	public void aPickedImageIsCroppedIntoTheHeadImageAndAnnounced() throws Exception {
		ProbeShell probe = Robolectric.buildActivity(ProbeShell.class).setup().get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(probe.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		Intent result = new Intent().setData(picked);

		// the settings shell hands every result to the crop helper; other requests are not its own
		new CropHelper(probe).handleResult(probe, 14, Activity.RESULT_OK, result, 2112);
		new CropHelper(probe).handleResult(probe, CropHelper.REQUEST_GALLERY, Activity.RESULT_OK, result, 2112);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, probe.messages.size());
		assertEquals(2112, (int) probe.messages.get(0));
		Bitmap head = BitmapFactory.decodeFile(HeadPortraitBiz.getTempImagePath());
		assertEquals(160, head.getWidth());
		assertEquals(160, head.getHeight());
	}

	@Test
	public void aboutAndRulesShowTheirPagesAndQQLoginIsUnavailable() {
		Intent about = new Intent().putExtra("rule_about", 4);
		ShellRuleFrame page = Robolectric.buildActivity(ShellRuleFrame.class, about).setup().get();
		assertEquals("file:///android_asset/rule/about.html",
				shadowOf((WebView) page.findViewById(R.id.rule_web)).getLastLoadedUrl());

		ShellRegisterFrame register = open(ShellRegisterFrame.class);
		register.findViewById(R.id.register_rulemid).performClick();
		Intent rules = shadowOf(register).getNextStartedActivity();
		page = Robolectric.buildActivity(ShellRuleFrame.class, rules).setup().get();
		assertEquals("file:///android_asset/rule/rule.html",
				shadowOf((WebView) page.findViewById(R.id.rule_web)).getLastLoadedUrl());

		ShellLoginFrame login = open(ShellLoginFrame.class);
		login.findViewById(R.id.login_via_qq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("不可用"));
	}
}
