/*
 * Stands in for the adapter of the TouchGallery library as this app customised it
 * (ru.truba.touchgallery.GalleryWidget.GalleryPagerAdapter; not served by any registry here),
 * written from its one caller (ActorWordDetail). One page per object: when a page is made the
 * listener first loads the object (getObject) and then makes its view (getView); when the pager
 * drops a page the listener clears that view (clearView).
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.truba.touchgallery.TouchView.TouchCustomView;

public class GalleryPagerAdapter extends PagerAdapter {

	public interface IPagerListener {
		TouchCustomView getView(Object obj);

		Object getObject(Object obj);

		void clearView(TouchCustomView view);
	}

	private final List<Object> mObjects;
	private final boolean mLoaded;
	private IPagerListener mListener = null;

	/** loaded: the objects are loaded already, so getObject is not asked for them. */
	public GalleryPagerAdapter(Context context, List<Object> objects, boolean loaded) {
		mObjects = objects;
		mLoaded = loaded;
	}

	public void setListener(IPagerListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object obj = mObjects.get(position);
		if (!mLoaded) {
			obj = mListener.getObject(obj);
		}
		TouchCustomView view = mListener.getView(obj);
		if (view != null) {
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object != null) {
			container.removeView((View) object);
			mListener.clearView((TouchCustomView) object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
