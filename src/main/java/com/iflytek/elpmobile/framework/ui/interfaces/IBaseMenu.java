/*
 * Declares the four Android options-menu callbacks, so that one handler object can create,
 * prepare, answer and close a shell's options menu.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

import android.view.Menu;
import android.view.MenuItem;

/**
 * Options menu of a shell. BaseShell passes its four options-menu calls to the handle held in
 * mBaseMenu.
 */
public interface IBaseMenu {

	boolean onCreateOptionsMenu(Menu menu);

	boolean onOptionsItemSelected(MenuItem item);

	void onOptionsMenuClosed(Menu menu);

	boolean onPrepareOptionsMenu(Menu menu);
}
