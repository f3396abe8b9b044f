/*
 * Shared inflation helper for views built outside a shell's own layout.
 */
package com.iflytek.elpmobile.framework.ui.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class ActivityCenter {

	/**
	 * Inflates a layout as a detached root (list rows, popup content, pager pages).
	 */
	public static View getView(Context context, int layoutId) {
		// With no parent, the root's layout_ attributes from the XML are not applied until the
		// view is added to a container.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}
}
