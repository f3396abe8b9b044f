/*
 * Screen that hosts the file page. onLoadView inflates the receive_accept_text layout and builds a
 * SceneFilePage on it. The scene creates ActorFilePage and binds it to the file_page_main view
 * when it loads. getStartScene is null until onLoadView has run. The back and menu keys close the
 * screen. Resume and pause report the "FilePage" page start and end to MobclickAgent analytics.
 */
package com.iflytek.elpmobile.app.dictateword.filepage;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.umeng.analytics.MobclickAgent;

public class ShellFilePage extends BaseShell
{

	private SceneFilePage mStartScene = null;
	
	@Override
	public void onLoadView()
	{
		// mStartScene stays null until this runs, and getStartScene returns it unchanged.
		View v = this.BindView(false, R.layout.receive_accept_text);
		mStartScene = new SceneFilePage(this, v);
	}
	
	public class SceneFilePage extends BaseScene
	{
		private BaseActor mStartActor = null;
		
		/**
		 * The actor is created before AttachView, so it already exists when the scene binds views
		 * to it.
		 */
		public SceneFilePage(BaseShell shell, View view)
		{
			super(shell);
			mStartActor = new ActorFilePage(this);
			this.AttachView(view);
		}

		@Override
		protected void onShowScence()
		{

		}

		@Override
		public Boolean isAutoPlay()
		{
			return false;
		}

		@Override
		public String getSceneName()
		{
			return this.getClass().getSimpleName();
		}

		@Override
		public BaseActor getStartActor()
		{
			return mStartActor;
		}

		@Override
		protected void onCloseScence()
		{
			
		}

		@Override
		protected void onInitScence()
		{
			
		}

		@Override
		protected void onReleaseScence()
		{
			
		}

		@Override
		public void onLoadView()
		{
			// Binds the single actor to the file_page_main container inside the attached layout.
			this.bindView2Actor(this.mStartActor, R.id.file_page_main);
		}

		@Override
		public void OnCanNext(Boolean canNext)
		{
			
		}

		@Override
		public void OnCanPrevious(Boolean canPrev)
		{
			
		}
	}
	
	@Override
	public BaseScene getStartScene()
	{
		return mStartScene;
	}

	@Override
	public void OnClosed()
	{
	}

	@Override
	public boolean handleMessage(Context context, int what, Object obj)
	{
		return false;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back and menu both finish the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			finish();
		}
		// Returns true for every key, so no key event falls through to the default handling.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page start is paired with the page end in onPause under the same "FilePage" name.
		MobclickAgent.onPageStart( "FilePage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd( "FilePage");
		MobclickAgent.onPause(this);
	}
	
	
}
