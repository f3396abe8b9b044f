/*
 * Adds one exit item to a shell's options menu and, when it is picked, asks through an AlertDialog
 * before calling AppModule to exit the app.
 */
package com.iflytek.elpmobile.app.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import com.iflytek.elpmobile.app.common_ui.R;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.framework.ui.interfaces.IBaseMenu;

/**
 * Options menu with only an exit entry, for shells that offer no settings entry (the settings
 * screen itself among them). Exit asks for confirmation first.
 */
public class DictateExitMenuHandle implements IBaseMenu {

	private BaseShell mBaseShell = null;

	public DictateExitMenuHandle(BaseShell baseShell) {
		mBaseShell = baseShell;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id Menu.FIRST + 1 at order 1; onOptionsItemSelected matches this same id.
		menu.add(Menu.NONE, Menu.FIRST + 1, 1, "退出").setIcon(R.drawable.icon_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST + 1) {
			showExitAlertDialog();
		}
		// Returns false whatever was picked, even after showing the dialog.
		return false;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the menu show every time it opens.
		return true;
	}

	public void showExitAlertDialog() {
		// Without a shell there is no context for the dialog, so nothing is shown.
		if (mBaseShell != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mBaseShell.getContext());
			builder.setTitle(R.string.dictate_app_prompt);
			builder.setMessage(R.string.dictate_app_exit);
			builder.setPositiveButton(R.string.app_exit_sure,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AppModule.instace().exitApp(null);
						}
					});
			builder.setNegativeButton(R.string.app_exit_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only closes the dialog; the app keeps running.
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
}
