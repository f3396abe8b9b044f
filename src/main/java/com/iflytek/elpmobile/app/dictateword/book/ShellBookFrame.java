/*
 * Activity shell for the book screen. In onLoadView it builds its layout and one SceneBookMain,
 * and every message, activity result and back or menu key passes through to that scene. A few
 * message codes are handled here first to reset or extend Director's pay IDs. The scene switches
 * edit mode through setEditMenu, setDefaultMenu and setCancelEditMenu, and each of them casts the
 * menu handle built in the constructor. Lifecycle methods start and stop the reminder prober,
 * close Director and send page events to the analytics agent.
 */
package com.iflytek.elpmobile.app.dictateword.book;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.app.common_ui.cropimage.CropHelper;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.setting.ShellSettingFrame;
import com.iflytek.elpmobile.app.dictateword.welcomepage.ShellRootFrame;
import com.iflytek.elpmobile.app.menu.GoEditModeMenuHandle;
import com.iflytek.elpmobile.app.prober.eyeprotect.ApplicationProber;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.umeng.analytics.MobclickAgent;

/**
 * 书本的Shell
 * @see BaseShell
 * @see SceneBookMain
 */
public class ShellBookFrame extends BaseShell {
	
	private SceneBookMain mStartScene = null;
	
	public ShellBookFrame()
	{
		// setEditMenu, setDefaultMenu and setCancelEditMenu cast mBaseMenu to
		// GoEditModeMenuHandle, so it must stay that type.
		mBaseMenu = new GoEditModeMenuHandle(this, ShellSettingFrame.class);
	}

	@Override
	public void onLoadView() {		
		View bookView = BindView(false, R.layout.books_frame);
		// Null until onLoadView runs. handleMessage, onActivityResult, onKeyDown and onDestroy use
		// it without a null check.
		mStartScene = new SceneBookMain(this, bookView);	
	}

	@Override
	public BaseScene getStartScene() {
		return mStartScene;
	}

	@Override
	public String getShellName() {		
		return getClass().getSimpleName();
	}

	@Override
	public void OnClosed() {
	}

	@Override
	public boolean handleMessage(Context context, int msgCode, Object msgContent) {
		
		switch (msgCode)
		{
		// Code 16 calls exitApp and then loads pay IDs. Codes 17 and 18 call exitApp and clear
		// them.
		case 16:
			AppModule.instace().exitApp(this.getClass());
			Director.getInstance().initPayIDs(getContext());
			break;
		case 17:
		case 18:
			AppModule.instace().exitApp(this.getClass());
			Director.getInstance().cleanPayIDs();
			break;
		case 3003:
			// Only String content is added as a pay ID.
			if (msgContent instanceof String)
			{
				Director.getInstance().addPayId(msgContent.toString());
			}
			break;
		default:
			break;
		}
		// The scene gets every code, including the ones handled above.
		mStartScene.handleMessage(context, msgCode, msgContent);
		return false;
	}
	/**
	 * 生词本的修改
	 * */
	public void modifyNewWordsView()
	{
		if (mStartScene != null) {
			
			mStartScene.modifyNewWordsView();
		}
		 
	}
	
	public void setEditMenu()
	{
		((GoEditModeMenuHandle)mBaseMenu).setEditModel(true);
	}
	
	public void setDefaultMenu()
	{
		((GoEditModeMenuHandle)mBaseMenu).setEditModel(false);
	}
	
	public void setCancelEditMenu(boolean flag)
	{
		((GoEditModeMenuHandle)mBaseMenu).setCancelEditModel(flag);
	}
	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
		mStartScene.onActivityResult(requestCode, resultCode, data);
		// The crop helper sees every result, after the scene has seen it. 2111 is one of the codes
		// the scene forwards to the book-main actor.
		new CropHelper(this).handleResult(this.getContext(), requestCode, resultCode, data, 2111);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 按键监听
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU){
			// The scene decides first. If it consumes the key, nothing below runs.
			boolean consumed = mStartScene.onKeyDown(keyCode, event);
			if(consumed){
				return consumed;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// An unconsumed back opens the root frame with FLAG_ACTIVITY_CLEAR_TOP, and the key
			// still goes on to the base class.
			Intent intent = new Intent();
	    	intent.setClass(this,ShellRootFrame.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	startActivity(intent);
	    	
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
	}
	
/**
 * 生命周期
 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The prober is set up on every create but only started when eye protection is on, using
		// the configured duration.
		ApplicationProber.getInstance().init(this, ShellRootFrame.class);
		if(GlobalVariables.getEyeProtectType() ){
    		ApplicationProber.getInstance().start(this,GlobalVariables.getEyeProtectDuration());
    	}	
	}
	
	@Override
	public void onDestroy() {	
		ApplicationProber.getInstance().stopRemind();
		// Must run before the base onDestroy. It needs mStartScene, so the shell must have loaded
		// its view.
		AppModule.instace().getMobileApkEvent().onActorEndMe(mStartScene.getStartActor());
		Director.getInstance().close();
		super.onDestroy();
	}
	
	@Override
	protected void onResume(){
		 // The layout must contain main_bom_setting, or this cast view is null.
		 RelativeLayout setting = (RelativeLayout)findViewById(R.id.main_bom_setting);
		 setting.setEnabled(true);
		 super.onResume();
		 
		 // Each page start and resume here is matched by the page end and pause in onPause.
		 MobclickAgent.onPageStart("BookFramePage");
		 MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
	 	super.onPause();
	 	
	 	MobclickAgent.onPageEnd("BookFramePage");
	 	MobclickAgent.onPause(this);
	}
	
}
