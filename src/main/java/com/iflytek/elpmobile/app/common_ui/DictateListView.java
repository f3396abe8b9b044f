/*
 * A vertical LinearLayout that lays out every item of an adapter as a child, for lists shown
 * inside a ScrollView. Each item gets the list's click listener, whether it comes before or after
 * the adapter.
 */
package com.iflytek.elpmobile.app.common_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * A vertical list for use inside a ScrollView: setAdapter lays out every item of the adapter as a
 * child. The click listener goes to each item (the item view is passed), not to the list.
 */
public class DictateListView extends LinearLayout {

	private View.OnClickListener mItemClickListener;

	public DictateListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Listener for item clicks; applies to the items of this and every later setAdapter. */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		mItemClickListener = l;
		for (int i = 0; i < getChildCount(); i++) {
			// Applies the listener to the items already laid out. Later setAdapter calls pick it
			// up from mItemClickListener.
			getChildAt(i).setOnClickListener(l);
		}
	}

	/** Rebuilds the children from the adapter. */
	public void setAdapter(BaseAdapter adapter) {
		// Every call drops the old items and builds all the views again, with no recycling.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no convertView makes the adapter create a new view for each item.
			View item = adapter.getView(i, null, this);
			if (mItemClickListener != null) {
				item.setOnClickListener(mItemClickListener);
			}
			addView(item);
		}
	}
}
