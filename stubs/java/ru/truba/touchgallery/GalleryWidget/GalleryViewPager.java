/*
 * Stands in for the TouchGallery library's ru.truba.touchgallery.GalleryWidget.GalleryViewPager
 * (not served by any registry here), written from this app's callers (ActorWordDetail,
 * ActorWordDetailItem): the pager that swipes through the pages of a GalleryPagerAdapter. The
 * pages here hold no zoomable images, so the support library's ViewPager does all the work.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
