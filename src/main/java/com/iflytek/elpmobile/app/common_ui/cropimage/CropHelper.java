/*
 * Handles activity results for the head-image picker. It reads the camera thumbnail or the gallery
 * image, cuts out its centre square, scales it to 160 pixels and saves it as a PNG at
 * HeadPortraitBiz's temp path. On success it broadcasts the message code the caller passes in. The
 * reading goes through the shell's content resolver, and errors are shown as toasts on the shell.
 */
package com.iflytek.elpmobile.app.common_ui.cropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.user.controller.HeadPortraitBiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes the picture that the head-image picker (UserUIControllor) asked the camera or the gallery
 * for, crops its middle square to the head size and writes it to HeadPortraitBiz's temp file,
 * then broadcasts the message code the shell gives. Results of any other request are left alone.
 */
public class CropHelper {

	/** request codes of the picker; none of the app's other request codes uses them */
	public static final int REQUEST_CAMERA = 3101;
	public static final int REQUEST_GALLERY = 3102;

	/** side of the saved head image, in pixels */
	private static final int HEAD_SIZE = 160;

	private BaseShell mShell;

	public CropHelper(BaseShell shell) {
		mShell = shell;
	}

	public void handleResult(Context context, int requestCode, int resultCode, Intent data, int msgCode) {
		// Results of other requests are ignored, so the caller can pass every result here.
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
			return;
		}
		// A cancelled or empty result does nothing and shows no message.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		// The camera is asked for no output file, so it hands back its picture in "data".
		Bitmap picked = requestCode == REQUEST_CAMERA ? (Bitmap) data.getParcelableExtra("data")
				: decode(data.getData());
		// A picture that cannot be read, or a file that cannot be written, shows a toast and
		// broadcasts nothing.
		if (picked == null || !save(crop(picked), HeadPortraitBiz.getTempImagePath())) {
			Toast.makeText(mShell, "无法读取图片", Toast.LENGTH_SHORT).show();
			return;
		}
		AppModule.instace().broadcast(context, msgCode, null);
	}

	/** the picked image, read at no more than about twice the head size */
	private Bitmap decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass reads only the size. The stream is opened again for the real decode
			// because this pass has used it up.
			decodeStream(uri, options);
			int sample = 1;
			// Doubles the sample while the short side would still be at least 320 after doubling.
			// For example, a 2000 x 1500 image gives 1500/2 = 750, then 1500/4 = 375, then 1500/8
			// = 187, which stops at sample 4 and decodes to 500 x 375. When the size cannot be
			// read, outWidth is -1 and the sample stays 1.
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= HEAD_SIZE * 2) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return decodeStream(uri, options);
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = mShell.getContentResolver().openInputStream(uri);
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** the middle square of the picture, scaled to the head size */
	private static Bitmap crop(Bitmap src) {
		int side = Math.min(src.getWidth(), src.getHeight());
		// The offsets centre the square. For example, 500 x 375 gives side 375 with x 62 and y 0.
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
	}

	private static boolean save(Bitmap bitmap, String path) {
		File file = new File(path);
		// Creates any missing folders above the temp file.
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// the image is written or the error was already reported
				}
			}
		}
	}
}
