/*
 * Options menu whose items depend on two flags. In cancel mode it shows only Cancel; otherwise it
 * shows an optional Edit mode item, then Settings and Exit. onPrepareOptionsMenu clears and
 * rebuilds the menu each time, so the setters take effect the next time the menu opens. Edit mode
 * and Cancel broadcast ConstDef codes through AppModule, Settings starts the shell class, and Exit
 * confirms before exiting the app.
 */
package com.iflytek.elpmobile.app.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.iflytek.elpmobile.app.common_ui.R;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseMenu;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;

/**
 *  点击MENU键,需要返回编辑模式和其它 ,如退出一类
 */
public class GoEditModeMenuHandle implements IBaseMenu {

	private Class<?> mShellClass = null;
	private BaseShell mBaseShell = null;
    
	/**
	 * Adds the edit item only when the cancel flag is off.
	 */
	private boolean mEditModel = false;
	/**
	 * Takes precedence over mEditModel.
	 */
	private boolean mCancelEditModel = false;
	
	public GoEditModeMenuHandle(BaseShell baseShell, Class<?> shellClass) {
		mBaseShell = baseShell;
		mShellClass = shellClass;
	}

	public void setEditModel(boolean editModel){
		this.mEditModel = editModel;
	}
	
	public void setCancelEditModel(boolean cancelEditModel){
		this.mCancelEditModel = cancelEditModel;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Example: with both flags true the menu holds only Cancel (id FIRST+4); with both false
		// it holds Settings and Exit.
		if(mCancelEditModel){
			menu.add(Menu.NONE, Menu.FIRST + 4, 4, "取消");
		}else {
			if(mEditModel){
				menu.add(Menu.NONE, Menu.FIRST + 1, 1, "编辑模式")
						.setIcon(R.drawable.icon_edit);
			}
			menu.add(Menu.NONE, Menu.FIRST + 2, 2, "设置").setIcon(
						R.drawable.icon_setting);
			menu.add(Menu.NONE, Menu.FIRST + 3, 3, "退出").setIcon(
						R.drawable.icon_exit);
		}
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		    case Menu.FIRST + 1:
				editMode();
				break;
			case Menu.FIRST + 2:
				jumpShell();
				break;
			case Menu.FIRST + 3:
				showExitAlertDialog();
				break;
			case Menu.FIRST + 4:
				cancelEditModel();
				break;
		}

		// Returns false even when an item was handled.
		return false;
	}

	/**
	 * 取消编辑模式
	 */
	private void cancelEditModel(){
		if(mBaseShell!=null){
			// Broadcast code CANCEL_EDITMODEL_ID here and MODIFY_VIEW_ID in editMode are the only
			// difference between leaving and entering edit mode. Receivers must use the same codes.
			AppModule.instace().broadcast(mBaseShell.getContext(), ConstDef.CANCEL_EDITMODEL_ID, null);
		}
	}
	/**
	 * 编辑模式
	 */
	public void editMode() {
		if(mBaseShell!=null){
			// Sends the code with a null payload; nothing happens without a shell.
			AppModule.instace().broadcast(mBaseShell.getContext(), ConstDef.MODIFY_VIEW_ID, null);
		}
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	private void jumpShell() {
		if (mBaseShell != null && mShellClass != null) {
			Intent intent = new Intent();
			// The extra marks the menu as the origin for the started screen.
			intent.putExtra("where", "menu");
			intent.setClass(mBaseShell, mShellClass);
			mBaseShell.startActivity(intent);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The clear is needed because onCreateOptionsMenu adds items without checking, so each
		// opening would otherwise duplicate them.
		menu.clear();
		onCreateOptionsMenu(menu);
		return true;
	}

	public void showExitAlertDialog() {

		if (mBaseShell != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					mBaseShell.getContext());

			builder.setTitle(R.string.dictate_app_prompt);
			builder.setMessage(R.string.dictate_app_exit);

			builder.setPositiveButton(R.string.app_exit_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming dismisses the dialog and then exits the whole app with a
							// null argument.
							AppModule.instace().exitApp(null);
						}
					});
			builder.setNegativeButton(R.string.app_exit_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
	}

}
