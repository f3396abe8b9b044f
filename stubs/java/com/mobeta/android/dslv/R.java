/*
 * Stands in for the R class of the DragSortListView library (com.mobeta.android.dslv.R): the one
 * attribute this stand-in reads, with the same id as the app's R (one resource table).
 */
package com.mobeta.android.dslv;

public final class R {
	public static final class styleable {
		public static final int[] DragSortListView = { com.iflytek.elpmobile.app.dictateword.R.attr.drag_handle_id };
		public static final int DragSortListView_drag_handle_id = 0;
	}
}
