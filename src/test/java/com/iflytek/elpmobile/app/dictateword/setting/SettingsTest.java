/*
 * Drives the settings screen through Robolectric as a user would, with AppState started before and
 * stopped after every test. Each test reaches the screen through open, which starts the book frame
 * and then the settings screen with the intent the frame sent. Rows are changed through the choose
 * and step dialog helpers or by clicking switch buttons, and results are checked in three places:
 * the row text, GlobalVariables and a UserSettingHelper store. setWifi swaps the shadow
 * ConnectivityManager's active network before each click that depends on it. The restart case
 * stops AppState itself and reloads through Director before opening the screen again.
 */
package com.iflytek.elpmobile.app.dictateword.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.ShellBookFrame;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

import com.iflytek.elpmobile.app.user.ScreenTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The settings screen as the book frame opens it: every choice and switch is stored and read
 * back by the app after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Every test needs a running AppState, since open and the update server both go through it.
	 */
	@Before
	public void setUp() {
		AppState.start();
	}

	@After
	public void tearDown() {
		AppState.stop();
	}

	/** from the book frame's 设置 button, or its options menu's 设置; the screen slides in */
	private static ShellSettingFrame open(boolean byOptionsMenu) {
		ShellBookFrame book = AppState.open(ShellBookFrame.class, null);
		if (byOptionsMenu) {
			// The 设置 entry is the options-menu item with id Menu.FIRST + 2; either path must start
			// an intent, read back on the next line.
			shadowOf(book).clickMenuItem(Menu.FIRST + 2);
		} else {
			book.findViewById(R.id.main_bom_setting).performClick();
		}
		Intent intent = shadowOf(book).getNextStartedActivity();
		// The where extra names the origin: "menu" for the options menu, "bookmain" for the
		// frame's button.
		assertEquals(byOptionsMenu ? "menu" : "bookmain", intent.getStringExtra("where"));
		// The intent the frame started is handed on unchanged, so the settings screen sees the
		// same extras it would on a device.
		ShellSettingFrame s = AppState.open(ShellSettingFrame.class, intent);
		// the slide-in has played: it clears the extra so that it plays once
		assertEquals("", s.getIntent().getStringExtra("where"));
		return s;
	}

	private static String text(ShellSettingFrame s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the row, which must open a list AlertDialog, then picks the zero-based item; for
	 * example item 1 of type_set_btn gives 看英文选中文 and stores "3004".
	 */
	private static void choose(ShellSettingFrame s, int row, int item) {
		s.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** the stepper dialog: presses + (or -) n times, then 确定 */
	private static void step(ShellSettingFrame s, int row, int plus) {
		s.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's custom view is taken as a row whose child 0 is the minus button and child 3
		// the plus button; plus = 2 presses plus twice, plus = -1 presses minus once.
		ViewGroup stepper = (ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < Math.abs(plus); i++) {
			stepper.getChildAt(plus > 0 ? 3 : 0).performClick();
		}
		// Only the positive button stores the value; idling the main looper afterwards runs work
		// posted on dismiss before the caller asserts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the latest dialog shows the text (within 5 s) */
	private static boolean waitForDialog(final String text) throws Exception {
		// Polls rather than checking once, because the update check's dialog is not shown within
		// the click; the message must match exactly.
		return ScreenTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && text.equals(shadowOf(dialog).getMessage());
			}
		});
	}

	private static void setWifi(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a connected Wi-Fi or mobile one; the update check below
		// answers differently for the two.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	@Test
	public void checkUpdateNeedsWifiSaysUpToDateOrDownloadsTheNewerVersionToTheInstaller() throws Exception {
		// The returned folder backs the update server, so files written under it decide what the
		// check finds.
		Path data = AppState.startServer();
		ShellSettingFrame s = open(false);

		setWifi(false);
		s.findViewById(R.id.user_setting_check_update_btn).performClick();
		// On mobile data the check refuses before looking for a version.
		assertTrue(waitForDialog("没有wifi连接， 只在wifi下更新"));

		setWifi(true);
		s.findViewById(R.id.user_setting_check_update_btn).performClick();
		// With Wi-Fi but no package in the update folder, the check reports the current version as
		// the newest.
		assertTrue(waitForDialog("当前版本已是最新，无需更新"));

		byte[] apk = "placeholder package 9.9".getBytes("UTF-8");
		Files.createDirectories(data.resolve("update"));
		// A package named 9.9 under update/ is what makes the next check offer a newer version.
		Files.write(data.resolve("update/9.9.apk"), apk);
		s.findViewById(R.id.user_setting_check_update_btn).performClick();
		assertTrue(waitForDialog("软件有新的版本，是否进行更新"));
		// Confirming starts the download; the install intent appears later, so the test polls for
		// it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] install = new Intent[1];
		assertTrue(ScreenTestSupport.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return install[0] != null;
			}
		}));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer is given the downloaded file: its path must hold exactly the bytes written
		// to the server.
		assertArrayEquals(apk, Files.readAllBytes(Paths.get(install[0].getData().getPath())));
	}

	@Test
	public void eachChoiceAndSwitchIsStoredReadByTheAppAndKeptOverARestart() {
		ShellSettingFrame s = open(false);
		UserSettingHelper store = new UserSettingHelper();

		choose(s, R.id.type_set_btn, 1);
		assertEquals("看英文选中文", text(s, R.id.type_set_text));
		assertEquals("3004", GlobalVariables.getTypeSet());
		choose(s, R.id.type_set_btn, 3);
		assertEquals("听发音选中文", text(s, R.id.type_set_text));
		assertEquals("3002", GlobalVariables.getTypeSet());
		choose(s, R.id.read_times_btn, 2);
		assertEquals(3, GlobalVariables.getReadTimes());
		// Two presses of plus end at 25秒; GlobalVariables keeps milliseconds (25000) while the
		// store keeps seconds ("25").
		step(s, R.id.switch_time_btn, 2);
		assertEquals("25秒", text(s, R.id.switch_time_text));
		assertEquals(25000, GlobalVariables.getSwitchTime());
		// One press of minus ends at 5 seconds, 5000 ms in GlobalVariables and "5" in the store.
		step(s, R.id.wordidentify_switch_time_btn, -1);
		assertEquals(5000, GlobalVariables.getIdentifyTime());
		choose(s, R.id.download_book_btn, 0);
		assertEquals("14", GlobalVariables.getDownloadBook());
		choose(s, R.id.word_hidden_kind_btn, 1);
		assertEquals("2017", GlobalVariables.getWordState());
		choose(s, R.id.eyeprotect_duration_btn, 3);
		assertEquals(20, GlobalVariables.getEyeProtectDuration());

		// Every switch starts on, so one click each turns all seven off; two of them also hide
		// their dependent rows.
		int[] switches = { R.id.user_setting_wordhidden_switch_btn, R.id.auto_record_imgbtn,
				R.id.user_setting_auto_tishi_btn, R.id.auto_shake_imgbtn, R.id.user_setting_auto_remind_btn,
				R.id.user_setting_eyeprotect_switch_btn, R.id.user_setting_push_information_btn };
		for (int id : switches) {
			s.findViewById(id).performClick();
		}
		assertFalse(GlobalVariables.getWordHiddenType());
		assertFalse(s.findViewById(R.id.word_hidden_kind_layout).isShown());
		assertFalse(GlobalVariables.getAutoRecordType());
		assertFalse(GlobalVariables.getPromptTone());
		assertFalse(GlobalVariables.getShake());
		assertFalse(GlobalVariables.getAutoRemindType());
		assertFalse(GlobalVariables.getEyeProtectType());
		assertFalse(s.findViewById(R.id.eyeprotect_duration_layout).isShown());
		assertFalse(GlobalVariables.getPushInfor());

		// A fresh UserSettingHelper reads what was persisted, not the in-memory GlobalVariables.
		assertEquals("3002", store.getTypeSet());
		assertEquals("3", store.getReadTimes());
		assertEquals("25", store.getSwitchTime());
		assertEquals("5", store.getIdentifySwitchTime());
		assertEquals("14", store.getDownloadBook());
		assertEquals("2017", store.getWordShowState());
		assertEquals("20", store.getEyeProtectDuration());
		assertFalse(store.getWordHiddenType() || store.getAutoRecordType() || store.getPromptToneType()
				|| store.getShakeType() || store.getAutoRemindType() || store.getEyeProtectType()
				|| store.getPushInformation());

		// a restart reads them back into the app
		AppState.stop();
		// Values that differ from the stored ones are set first, so the asserts below pass only if
		// loadDataContext overwrote them (1 becomes 3, true becomes false).
		GlobalVariables.setPlayMp3Times(1);
		GlobalVariables.setEyeProtectType(true);
		Director.getInstance().loadDataContext();
		assertEquals(3, GlobalVariables.getReadTimes());
		assertFalse(GlobalVariables.getEyeProtectType());
		// Reopening through the options menu also covers the second path into the screen.
		s = open(true);
		assertEquals("听发音选中文", text(s, R.id.type_set_text));
		assertEquals("3次", text(s, R.id.read_times_text));
		assertEquals("25秒", text(s, R.id.switch_time_text));
		assertEquals("5秒", text(s, R.id.wordidentify_switch_time_text));
		assertEquals("仅在Wi-Fi环境下载", text(s, R.id.download_book_text));
		assertEquals("20分钟", text(s, R.id.eyeprotect_duration_text));

		s.findViewById(R.id.user_setting_top_imgBtn_back).performClick();
		// Advances the main looper one second so work posted with a delay after the back press has
		// run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(s.isFinishing());
	}
}
