/*
 * Stands in for the DragSortListView library's com.mobeta.android.dslv.DragSortListView (not
 * served by any registry here), written from this app's callers (BooksListController), with only
 * the members they use. Each adapter row arrives wrapped in a DragSortItemView. A row is dragged by
 * pressing its handle (the view whose id the layout gives as app:drag_handle_id, when shown): it
 * follows the finger, and on release the DropListener gets the row's old and new positions
 * (counted in the adapter, headers left out).
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private final int mDragHandleId;
	private DropListener mDropListener = null;
	private WrapAdapter mWrapAdapter = null;
	private View mDragView = null;
	private int mFrom, mTo;
	private float mDownY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
		mDragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
		a.recycle();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unlike the library's DragSortListView, which also takes the adapter as its DropListener
		// (and as its drag or remove listener) when the adapter implements those interfaces, this
		// stub only wraps the adapter, so the drop listener has to be set with setDropListener.
		mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(mWrapAdapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The stub moves the pressed row itself, leaves the other rows where they are and
			// never scrolls. The library instead floats an image of the row, shifts the other rows
			// to open a gap, and scrolls the list when the finger nears its top or bottom edge.
			mDragView.setTranslationY(ev.getY() - mDownY);
			mTo = positionAt((int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			int from = mFrom, to = mTo;
			stopDrag();
			if (from != to && mDropListener != null) {
				mDropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		return true;
	}

	/** Starts dragging the row whose shown handle is under (x, y). */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		int headers = getHeaderViewsCount();
		if (mDragHandleId == 0 || mWrapAdapter == null || position == INVALID_POSITION
				|| position < headers || position >= headers + mWrapAdapter.getCount()) {
			return false;
		}
		View item = getChildAt(position - getFirstVisiblePosition());
		View handle = item.findViewById(mDragHandleId);
		if (handle == null || !handle.isShown()) {
			return false;
		}
		int left = 0, top = 0;
		for (View v = handle; v != this && v != null; v = (View) v.getParent()) {
			left += v.getLeft();
			top += v.getTop();
		}
		if (x < left || x >= left + handle.getWidth() || y < top || y >= top + handle.getHeight()) {
			return false;
		}
		mDragView = item;
		mFrom = mTo = position - headers;
		mDownY = y;
		item.setTranslationZ(8 * getResources().getDisplayMetrics().density);
		item.setAlpha(0.8f);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** The adapter position of the row at height y, kept within the adapter's rows. */
	private int positionAt(int y) {
		int count = getChildCount();
		int i = 0;
		while (i < count - 1 && y >= getChildAt(i).getBottom()) {
			i++;
		}
		int position = getFirstVisiblePosition() + i - getHeaderViewsCount();
		return Math.max(0, Math.min(position, mWrapAdapter.getCount() - 1));
	}

	private void stopDrag() {
		mDragView.setTranslationY(0);
		mDragView.setTranslationZ(0);
		mDragView.setAlpha(1f);
		mDragView = null;
	}

	/** Wraps each row of the given adapter in a DragSortItemView. */
	private class WrapAdapter extends BaseAdapter {

		private final ListAdapter mAdapter;

		WrapAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DragSortItemView item;
			View old = null;
			if (convertView instanceof DragSortItemView) {
				item = (DragSortItemView) convertView;
				old = item.getChildAt(0);
			} else {
				item = new DragSortItemView(getContext());
			}
			View row = mAdapter.getView(position, old, DragSortListView.this);
			if (row != old) {
				item.removeAllViews();
				if (row.getParent() instanceof ViewGroup) {
					((ViewGroup) row.getParent()).removeView(row);
				}
				item.addView(row);
			}
			return item;
		}
	}
}
