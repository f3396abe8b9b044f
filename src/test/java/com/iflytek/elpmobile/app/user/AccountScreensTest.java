package com.iflytek.elpmobile.app.user;

import static com.iflytek.elpmobile.app.user.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.user.ScreenTestSupport.ProbeShell;
import com.iflytek.elpmobile.app.user.login.ShellLoginFrame;
import com.iflytek.elpmobile.app.user.register.ShellRegisterFrame;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.utils.IniUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
}
