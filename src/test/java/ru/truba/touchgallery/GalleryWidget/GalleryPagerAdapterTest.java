package ru.truba.touchgallery.GalleryWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.truba.touchgallery.TouchView.TouchCustomView;

@RunWith(RobolectricTestRunner.class)
public class GalleryPagerAdapterTest {

	@Test
	public void pagesAreLoadedThenMadeAndClearedWhenThePagerDropsThem() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		GalleryViewPager pager = new GalleryViewPager(activity, null);
		GalleryPagerAdapter adapter = new GalleryPagerAdapter(activity,
				new ArrayList<Object>(Arrays.<Object>asList("w0", "w1", "w2", "w3")), false);
		adapter.setListener(new GalleryPagerAdapter.IPagerListener() {
			public TouchCustomView getView(Object obj) {
				calls.add("view " + obj);
				TouchCustomView view = new TouchCustomView(activity, null);
				view.setTag(obj);
				return view;
			}

			public Object getObject(Object obj) {
				calls.add("load " + obj);
				return obj;
			}

			public void clearView(TouchCustomView view) {
				calls.add("clear " + view.getTag());
			}
		});
		pager.setAdapter(adapter);
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[load w0, view w0, load w1, view w1]", calls.toString());

		calls.clear();
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(2, pager.getChildCount());
		assertTrue(calls.containsAll(Arrays.asList("clear w0", "clear w1", "view w2", "view w3")));
	}
}
