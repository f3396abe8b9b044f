/*
 * Manages each user's head image as a PNG file named after the user under the head-portrait
 * folder. A new image goes through the temp file: setTempImageView previews it, and upload copies
 * it to the user's file, deletes the temp, records the path and time on the user's row and
 * broadcasts. updateHeadPortrait instead fetches the server's image straight into the user's file
 * after a login. setImageView shows whichever file is there, or a resource if there is none.
 */
package com.iflytek.elpmobile.logicmodule.user.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The users' head images: one file per user under the head-portrait folder. A new image is
 * first written (cropped) to the temp file, then taken over by upload(). Message 20 tells that a
 * user's image changed here, 19 that one came from the server.
 */
public class HeadPortraitBiz {

	public static final int MSG_HEAD_DOWNLOADED = 19;
	public static final int MSG_HEAD_UPLOADED = 20;

	/** where the cropped image waits until upload() takes it */
	public static String getTempImagePath() {
		return GlobalVariables.getELPTempPath() + "head_portrait_temp.png";
	}

	/** the head image file of a user */
	public static String getImagePath(String userId) {
		return GlobalVariables.getHeadPortraitPath() + userId + ".png";
	}

	/**
	 * Shows the user's head image, or the default one if the user has none.
	 */
	public static void setImageView(Context context, ImageView view, String userId, int defaultResId) {
		// With a null or empty id no file is read, and the default resource shows.
		Bitmap bitmap = null;
		if (!StringUtils.isEmpty(userId)) {
			bitmap = BitmapUtils.getBitmap(getImagePath(userId));
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			// Whenever no bitmap is obtained, the default is shown, so the view always gets an
			// image.
			view.setImageResource(defaultResId);
		}
	}

	/**
	 * Shows the image waiting in the temp file, if there is one.
	 */
	public static void setTempImageView(ImageView view) {
		Bitmap bitmap = BitmapUtils.getBitmap(getTempImagePath());
		// Without a temp image the view keeps whatever it showed before.
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * Makes the image in the temp file the user's head image. The user server keeps no head
	 * images (it has no address for them), so the image stays on this device: it is stored as
	 * the user's file, the user's row notes it, and message 20 goes out.
	 */
	public static void upload(Context context, String progressTitle, String userId) {
		File temp = new File(getTempImagePath());
		// Without a user id or a temp file nothing is copied, stored or broadcast.
		if (StringUtils.isEmpty(userId) || !temp.exists()) {
			return;
		}
		String path = getImagePath(userId);
		// If the copy fails the temp file stays, so upload can be called again with the same
		// image.
		if (!copy(temp, new File(path))) {
			return;
		}
		// Deleted only after a full copy, so a later upload without a new pick returns early.
		temp.delete();
		UserHelper helper = new UserHelper();
		UserInfo user = helper.getUser(userId);
		// A user with no stored row still gets the file and the message; only the row update is
		// skipped.
		if (user != null) {
			user.setLocalPath(path);
			user.setTimeStamp(String.valueOf(System.currentTimeMillis()));
			helper.modifyUser(user);
		}
		AppModule.instace().broadcast(context, MSG_HEAD_UPLOADED, null);
	}

	/**
	 * After a login: when the server names a head image other than the one last fetched (or
	 * the file is missing), downloads it as the user's head image and sends message 19.
	 */
	public static void updateHeadPortrait(final Context context, UserInfo localUser,
			UserInfo onlineUser, String progressTitle) {
		String url = onlineUser.getNetPath();
		if (StringUtils.isEmpty(url)) {
			return;
		}
		// The file is named after the online user name, the same id that setImageView and upload
		// use to build the path.
		String path = getImagePath(onlineUser.getUserName());
		// Skips the download only when the address matches the stored one and the file also
		// exists. A changed address or a deleted file both trigger a new download.
		if (url.equals(localUser.getNetPath()) && new File(path).exists()) {
			return;
		}
		HTTPUtils.download(url, path, new NetworkStatusListener() {
			@Override
			public void onProcess(TaskInfo info) {
				// Progress is reported step by step, and only a success at 100 sends message 19,
				// so listeners hear about the image once the file is complete.
				if (info.getStatus() == NetworkStatus.Success && info.getProcess() == 100) {
					AppModule.instace().broadcast(context, MSG_HEAD_DOWNLOADED, null);
				}
			}
		});
	}

	private static boolean copy(File from, File to) {
		// Creates the head-portrait folder on first use; a folder that already exists is left as
		// it is.
		to.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			// Copies in 8 KB blocks. For example, a 20000-byte image is read as 8192, 8192 and
			// 3616 bytes.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			// A read or write error gives false, and upload then leaves the temp file in place.
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
