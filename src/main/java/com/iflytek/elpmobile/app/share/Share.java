/*
 * Builds an ACTION_SEND intent with a subject and a score line, and opens the system chooser. When
 * saveImage can put a picture of the view into the media store, the picture is attached as JPEG;
 * otherwise a toast explains that only text is sent.
 */
package com.iflytek.elpmobile.app.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;

/**
 * Shares a score through the system share sheet: a picture of the given view and a line of text.
 */
public class Share {

	/**
	 * The view is drawn into a picture that goes into the media store, so that any app the user
	 * picks can read it. When no picture can be made, only the text is shared.
	 */
	public static void shareScore(Context context, View view, String learnType, String grade,
			String subject, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, "我在" + learnType + "中的成绩：" + grade);
		// The subject also becomes the picture's title and description in the media store.
		Uri image = saveImage(context, view, subject);
		if (image != null) {
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, image);
		} else {
			Toast.makeText(context, R.string.no_way_to_share_image, Toast.LENGTH_SHORT).show();
			intent.setType("text/plain");
		}
		try {
			// When no activity can handle the chooser, startActivity throws, and a toast takes the
			// place of a crash.
			context.startActivity(Intent.createChooser(intent, title));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
		}
	}

	private static Uri saveImage(Context context, View view, String name) {
		// A view that has not been laid out has zero width or height, and createBitmap rejects
		// zero sizes, so no picture is made.
		if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawing through a Canvas backed by the bitmap captures what the view currently shows, at
		// its current size.
		view.draw(new Canvas(bitmap));
		try {
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name, name);
			// insertImage returns null when the insert fails, which also falls back to text.
			return uri == null ? null : Uri.parse(uri);
		} catch (RuntimeException e) {
			// no media store or no permission to write it
			return null;
		}
	}
}
