/*
 * Every row is created afresh from the adapter and measured, and the heights are summed with the
 * dividers between rows and the list padding; the total becomes the list's layout height. It must
 * run again after the data changes. Before the list has a width, rows are measured with unbounded
 * width, so wrapping text can measure shorter.
 */
package com.iflytek.elpmobile.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Gives a ListView the height of all its rows, so that inside a ScrollView it shows them all.
 */
public class ListViewHeightUtils {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// No convertView is passed, so each row is a new view used only for measuring.
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 40px, 1px dividers and 8px padding at top and bottom give 120 + 2
		// + 16 = 138px. Math.max stops an empty adapter from adding a negative divider count.
		int total = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		if (params == null) {
			listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, total));
		} else {
			params.height = total;
			listView.setLayoutParams(params);
		}
	}
}
