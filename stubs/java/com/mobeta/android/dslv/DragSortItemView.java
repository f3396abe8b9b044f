/*
 * Stands in for the DragSortListView library's com.mobeta.android.dslv.DragSortItemView (not
 * served by any registry here), written from this app's callers: DragSortListView wraps each
 * adapter row in one, so getChildAt(0) is the row the adapter made.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.widget.FrameLayout;

public class DragSortItemView extends FrameLayout {

	public DragSortItemView(Context context) {
		super(context);
	}
}
