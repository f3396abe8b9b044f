/*
 * Checks BaseShell and AppModule using small shells defined here. TestShell builds one TestScene
 * whose TestActor logs each lifecycle call into events, and it logs every message it receives as
 * code:param. start sets up a shell and keeps its controller so destroyShells can tear it down
 * after each test; the scene test builds and destroys its own controller. The subclasses only swap
 * the menu handle, in the constructor or in onLoadView. Messages arrive only once the main looper
 * is idled.
 */
package com.iflytek.elpmobile.framework.ui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import com.android.internal.view.menu.MenuBuilder;
import com.iflytek.elpmobile.app.menu.DictateExitMenuHandle;
import com.iflytek.elpmobile.app.menu.GoEditModeMenuHandle;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework rules the screens rest on: broadcasts reach every live shell, exitApp keeps only
 * the given class, the options menu goes to the shell's menu handle, and the scene lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseShellTest {

	/**
	 * Controllers from start, torn down after each test so that no shell from one test receives
	 * broadcasts in the next.
	 */
	private final List<ActivityController<? extends TestShell>> mControllers =
			new ArrayList<ActivityController<? extends TestShell>>();

	@After
	public void destroyShells() {
		for (ActivityController<? extends TestShell> c : mControllers) {
			// pause and stop come before destroy to keep the normal lifecycle order, even for
			// shells that exitApp has already finished.
			c.pause().stop().destroy();
		}
	}

	private <T extends TestShell> T start(Class<T> cls) {
		ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
		mControllers.add(controller);
		return controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void broadcastReachesEveryShellAndExitAppKeepsOnlyTheClass() {
		TestShell first = start(TestShell.class);
		OtherShell second = start(OtherShell.class);

		AppModule.instace().broadcast(null, 2004, "book");
		// Delivered later on the main looper, not inside the call.
		assertTrue(first.messages.isEmpty());
		idle();
		// Each message is logged as code:param, so one delivery prints as [2004:book].
		assertEquals("[2004:book]", first.messages.toString());
		assertEquals("[2004:book]", second.messages.toString());

		// second is an OtherShell and stays open; first is a plain TestShell and is finished.
		AppModule.instace().exitApp(OtherShell.class);
		assertTrue(first.isFinishing());
		assertFalse(second.isFinishing());
	}

	@Test
	public void optionsMenuGoesToTheShellsMenuHandle() {
		EditMenuShell shell = start(EditMenuShell.class);
		TestShell other = start(TestShell.class);

		// The handle is asked on every opening, so a flag set after creation shows.
		((GoEditModeMenuHandle) shell.mBaseMenu).setEditModel(true);
		// A new empty menu that onPrepareOptionsMenu fills, so item 0 is the handle's first item.
		Menu menu = new MenuBuilder(shell);
		shell.onPrepareOptionsMenu(menu);
		// With edit mode set, the first item's title is the edit-mode label.
		assertEquals("编辑模式", menu.getItem(0).getTitle().toString());

		// On this handle, item Menu.FIRST + 1 broadcasts code 111 with no param, which reaches
		// both live shells after idle.
		shadowOf(shell).clickMenuItem(Menu.FIRST + 1);
		idle();
		assertEquals("[111:null]", shell.messages.toString());
		assertEquals("[111:null]", other.messages.toString());

		// Item Menu.FIRST + 2 starts the class given to the handle's constructor, OtherShell here,
		// with where set to menu.
		shadowOf(shell).clickMenuItem(Menu.FIRST + 2);
		Intent settings = shadowOf(shell).getNextStartedActivity();
		assertEquals(OtherShell.class.getName(), settings.getComponent().getClassName());
		assertEquals("menu", settings.getStringExtra("where"));

		// The exit handle's item Menu.FIRST + 1 opens a confirm dialog instead of acting at once.
		ExitMenuShell exitShell = start(ExitMenuShell.class);
		shadowOf(exitShell).clickMenuItem(Menu.FIRST + 1);
		// Confirming finishes every live shell, including the two started earlier.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		idle();
		assertTrue(shell.isFinishing());
		assertTrue(other.isFinishing());
		assertTrue(exitShell.isFinishing());
	}

	@Test
	public void scenesShowOnResumeAndReleaseTheirStartActorOnDestroy() {
		// Built here rather than through start, so this test drives the lifecycle by hand and
		// destroyShells does not repeat it.
		ActivityController<TestShell> controller = Robolectric.buildActivity(TestShell.class)
				.setup();
		TestShell shell = controller.get();
		// setup loads the actor and shows it once, on resume.
		assertEquals("[load, show]", shell.actor.events.toString());
		assertTrue(shell.isShow());

		controller.pause();
		// isShow follows the activity: true after resume, false after pause.
		assertFalse(shell.isShow());
		controller.resume().pause().stop().destroy();
		// The second show comes from the resume. close, release and releaseScene follow during
		// pause, stop and destroy, in that order. The first pause added nothing.
		assertEquals("[load, show, show, close, release, releaseScene]",
				shell.actor.events.toString());
		// A destroyed shell no longer receives broadcasts, so its message list stays empty.
		AppModule.instace().broadcast(null, 1, null);
		idle();
		assertTrue(shell.messages.isEmpty());
	}

	/** A shell with one scene whose start actor records what the framework calls on it. */
	public static class TestShell extends BaseShell {
		final List<String> messages = new ArrayList<String>();
		TestActor actor;

		@Override
		public void onLoadView() {
			// A bare FrameLayout serves both as the content view and as the view the scene
			// attaches to.
			FrameLayout root = new FrameLayout(this);
			setContentView(root);
			// Not stored here; the lifecycle test shows the shell still reaches the scene, which
			// is given the shell in its constructor.
			new TestScene(this, root);
		}

		@Override
		public BaseScene getStartScene() {
			return null;
		}

		@Override
		public void OnClosed() {
		}

		@Override
		public boolean handleMessage(Context sender, int msgTag, Object param) {
			messages.add(msgTag + ":" + param);
			return false;
		}
	}

	public static class OtherShell extends TestShell {
	}

	public static class EditMenuShell extends TestShell {
		public EditMenuShell() {
			// Set in the constructor, so the handle exists before onCreate; OtherShell is the
			// class its settings item starts.
			mBaseMenu = new GoEditModeMenuHandle(this, OtherShell.class);
		}
	}

	public static class ExitMenuShell extends TestShell {
		@Override
		public void onLoadView() {
			super.onLoadView();
			// Set during onLoadView, after the scene is built, rather than in the constructor.
			mBaseMenu = new DictateExitMenuHandle(this);
		}
	}

	static class TestScene extends BaseScene {
		private final TestActor mActor;

		TestScene(TestShell shell, View view) {
			super(shell);
			mActor = new TestActor(this);
			// Handing the actor to the shell lets tests read its events through shell.actor.
			shell.actor = mActor;
			AttachView(view);
		}

		@Override
		public BaseActor getStartActor() {
			return mActor;
		}

		@Override
		protected void onInitScence() {
		}

		@Override
		protected void onCloseScence() {
		}

		@Override
		protected void onReleaseScence() {
			// Logged after the actor's own release; the lifecycle test pins that order.
			mActor.events.add("releaseScene");
		}

		@Override
		public void onLoadView() {
			bindView2Actor(mActor, View.NO_ID);
		}
	}

	static class TestActor extends BaseActor {
		final List<String> events = new ArrayList<String>();

		TestActor(BaseScene scene) {
			super(scene);
		}

		@Override
		public IActorResult update() {
			return null;
		}

		@Override
		public void onClick(View v) {
		}

		@Override
		public void onLoadView() {
			events.add("load");
		}

		@Override
		public void onShowActor() {
			events.add("show");
		}

		@Override
		public void onClose() {
			events.add("close");
		}

		@Override
		public void onRelease() {
			events.add("release");
		}
	}
}
