/*
 * Shows a title-less dialog whose three buttons share one listener, and that listener always
 * dismisses the dialog first. The camera button and the gallery button start an activity for
 * result through the actor, using CropHelper's request codes. The cancel button only dismisses.
 * The actor's shell must send those result codes on to CropHelper.
 */
package com.iflytek.elpmobile.app.user.common;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.cropimage.CropHelper;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;

/**
 * The head-image picker: a dialog offering to take a photo or to pick one from the gallery. The
 * picture comes back to the actor's shell, whose onActivityResult hands it to CropHelper.
 */
public class UserUIControllor {

	private BaseActor mActor;

	public UserUIControllor(BaseActor actor) {
		mActor = actor;
	}

	/**
	 * Shows the picker. The settings screen and the book menu use the same picker; the shell that
	 * receives the picture decides which message code follows, so fromSetting changes nothing here.
	 */
	public void popSelectDialog(boolean fromSetting, final Context context) {
		// The dialog is final so that the anonymous listener can dismiss it.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.head_portrait_choicestyle);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The cancel button reaches the default case, so dismissing is all it does.
				switch (v.getId()) {
				case R.id.take_pictures:
					pick(context, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CropHelper.REQUEST_CAMERA);
					break;
				case R.id.select_photo:
					pick(context, new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), CropHelper.REQUEST_GALLERY);
					break;
				default:
					break;
				}
			}
		};
		dialog.findViewById(R.id.take_pictures).setOnClickListener(listener);
		dialog.findViewById(R.id.select_photo).setOnClickListener(listener);
		dialog.findViewById(R.id.cancel_btn).setOnClickListener(listener);
		dialog.show();
	}

	/**
	 * The request code tells whoever receives the result whether it comes from the camera or from
	 * the gallery.
	 */
	private void pick(Context context, Intent intent, int requestCode) {
		try {
			// Starting through the actor lets the result reach its shell. A device with no camera
			// or gallery app throws here, and that case becomes a toast.
			mActor.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可用的相机或相册", Toast.LENGTH_SHORT).show();
		}
	}
}
