/*
 * Adapts a list of publishers for a selector. Each call builds a fresh horizontal row holding one
 * black, size-24 TextView, ignoring convertView. Position 0 shows a fixed label in place of the
 * first element's text, and the other positions show toString() of their item.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.book.model.PublisherInfo;

import java.util.List;

public class PublishAdapter extends BaseAdapter {

	private List<PublisherInfo> publisherList = null;

	public void setPublisherList(List<PublisherInfo> publishList) {
		this.publisherList = publishList;

	}
	@Override
	public int getCount() {
		// The list must be set through setPublisherList before the adapter is queried, since a
		// null list throws here.
		return publisherList.size();
	}

	@Override
	public Object getItem(int position) {
		return publisherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,  ViewGroup parent) {
		LinearLayout ll = new LinearLayout(parent.getContext());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv = new TextView(parent.getContext());
		// The element at index 0 is counted in getCount but only the fixed label is drawn for it.
		if (position == 0) {
			tv.setText("出版社");
		} else {
			tv.setText(getItem(position).toString());
		}
		
		tv.setTextColor(parent.getContext().getResources().getColor(R.color.black));
		tv.setTextSize(24);
		ll.addView(tv);
		return ll;
	}
	

}
