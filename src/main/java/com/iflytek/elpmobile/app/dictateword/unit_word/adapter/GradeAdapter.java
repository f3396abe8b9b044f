/*
 * Adapts a list of grades for a selector, building a new row holding a single TextView on every
 * call and ignoring convertView. The first position shows a fixed label, so the element stored at
 * index 0 is counted but its own text is never shown. Every other row shows the item's toString().
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.book.model.GradeInfo;

import java.util.List;

public class GradeAdapter extends BaseAdapter {
	
	
	private List<GradeInfo> gradelist = null;

	public void setGradeList(List<GradeInfo> gradelist) {
		this.gradelist = gradelist;
	}

	@Override
	public int getCount() {
		// setGradeList must have been called with a non-null list first, or this throws
		// NullPointerException.
		return gradelist.size();
	}

	@Override
	public Object getItem(int position) {
		return gradelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Item 0 is the list's header, shown as the fixed label.
		if (position >= 0) {
			LinearLayout ll = new LinearLayout(parent.getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);

			TextView tv = new TextView(parent.getContext());
			tv.setText(position == 0 ? "年级" : getItem(position).toString());
			tv.setTextColor(parent.getContext().getResources().getColor(R.color.black));
			// Size 24 is in scaled pixels, the TextView default unit.
			tv.setTextSize(24);
			ll.addView(tv);
			view = ll;
		}

		return view;
	}

}
