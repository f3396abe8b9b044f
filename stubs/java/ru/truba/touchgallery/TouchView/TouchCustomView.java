/*
 * Stands in for the page view of the TouchGallery library as this app customised it
 * (ru.truba.touchgallery.TouchView.TouchCustomView; not served by any registry here), written from
 * its callers: the root of a word detail page (layout unitword_word_detail_item2), a plain
 * container whose children stack as in a FrameLayout.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TouchCustomView extends FrameLayout {

	public TouchCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
