package com.mobeta.android.dslv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.app.dictateword.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

	@Test
	public void aRowDraggedByItsHandleIsDroppedWhereTheFingerLeavesIt() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragSortListView list = new DragSortListView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.drag_handle_id, "@android:id/icon").build());
		final List<String> drops = new ArrayList<String>();
		list.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				drops.add(from + ">" + to);
			}
		});
		list.addFooterView(new View(activity), null, false);
		list.setAdapter(new BaseAdapter() {
			public int getCount() {
				return 4;
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout row = new LinearLayout(activity);
				row.setLayoutParams(new AbsListView.LayoutParams(300, 50));
				View handle = new View(activity);
				handle.setId(android.R.id.icon);
				row.addView(handle, new LinearLayout.LayoutParams(40, 50));
				return row;
			}
		});
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getChildAt(0) instanceof DragSortItemView);

		drag(list, 200, 25, 175); // not on the handle: the list just scrolls
		drag(list, 20, 25, 175);  // row 0 by its handle, let go over row 3
		drag(list, 20, 125, 60);  // row 2 up to row 1
		assertEquals("[0>3, 2>1]", drops.toString());
	}

	private void drag(View list, float x, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
	}
}
