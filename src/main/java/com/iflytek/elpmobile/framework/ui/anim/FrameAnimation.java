/*
 * readFrameFile fills the parallel lists mBitmaps and mDurations. setSize and setScale drop
 * mFrames, and buildFrames rebuilds the drawables lazily. setAnimation binds the view.
 * startAnimation then runs mNextFrame on the main handler, and the runnable posts itself again
 * with each frame's duration until stopAnimation or the last frame of a single run. The fields are
 * shared with that runnable without locking, so callers should use the main thread.
 */
package com.iflytek.elpmobile.framework.ui.anim;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.elpmobile.utils.Logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One character animation read from the assets. A frame list (e.g. "talk/anim.txt") names one
 * frame a line: a PNG in the same folder and how long it shows, in ms ("talk_0.png 120"); blank
 * lines and lines starting with '#' are skipped. The frames are drawn on one ImageView at the set
 * size (dp) times the scale; an asset sound may play as the animation starts.
 */
public class FrameAnimation {

	private static final String TAG = "FrameAnimation";

	private Context mContext = null;
	/**
	 * The main looper makes frame changes happen on the UI thread whatever thread starts them.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Index-aligned with mDurations: a picture that fails to load is added to neither list.
	 */
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
	private List<Integer> mDurations = new ArrayList<Integer>();
	/** Frames as drawn, built from mBitmaps for the current size and scale. */
	private List<Bitmap> mScaled = null;
	/**
	 * Null means the drawables must be rebuilt; readFrameFile, setSize, setScale and release all
	 * reset it.
	 */
	private List<Drawable> mFrames = null;

	private int mWidth = 0;
	private int mHeight = 0;
	private double mScale = 1.0;

	private ImageView mImageView = null;
	private String mSoundPath = null;
	private MediaPlayer mPlayer = null;

	private int mIndex = 0;
	private boolean mLoop = false;
	private boolean mRunning = false;
	/**
	 * Set once by release; after that buildFrames always returns false.
	 */
	private boolean mReleased = false;

	private Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			// With three frames, at index 2 next is 3, which wraps to 0 when looping; a single run
			// stops instead.
			int next = mIndex + 1;
			if (next >= mFrames.size()) {
				if (!mLoop) {
					// A single run stops on its last frame.
					mRunning = false;
					return;
				}
				next = 0;
			}
			showFrame(next);
			// The delay is the duration of the frame just shown, so each frame stays up for its
			// own time.
			mHandler.postDelayed(this, mDurations.get(next));
		}
	};

	public FrameAnimation(Context context) {
		mContext = context;
	}

	/** Loads the frames that the frame list names. */
	public void readFrameFile(String assetPath) {
		// The folder keeps its trailing slash: "talk/anim.txt" gives "talk/", and a path with no
		// slash gives "", so the frames are read from the asset root.
		String folder = assetPath.lastIndexOf('/') < 0 ? ""
				: assetPath.substring(0, assetPath.lastIndexOf('/') + 1);
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(mContext.getAssets()
					.open(assetPath), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				// Splits on runs of whitespace; tokens after the second are ignored.
				String[] parts = line.split("\\s+");
				Bitmap bitmap = readBitmap(folder + parts[0]);
				if (bitmap != null) {
					mBitmaps.add(bitmap);
					// A line with no duration shows for 100 ms.
					mDurations.add(parts.length > 1 ? Integer.valueOf(parts[1]) : 100);
				}
			}
		} catch (IOException e) {
			Logging.e(TAG, assetPath + ": " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Frames are appended to any loaded before, so a second call extends the list. Resetting
		// mFrames makes the next build include them.
		mFrames = null;
	}

	private Bitmap readBitmap(String path) {
		InputStream in = null;
		try {
			in = mContext.getAssets().open(path);
			// decodeStream returns null for data it cannot decode; readFrameFile then skips that
			// frame.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Logging.e(TAG, path + ": " + e.getMessage());
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Size of the drawn frames in dp; 0 keeps the frames' own size. */
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		// The frame already on screen stays as it is until the next setAnimation or startAnimation
		// rebuilds the frames.
		mFrames = null;
	}

	public void setScale(double scale) {
		mScale = scale;
		mFrames = null;
	}

	/** The sound (an asset path) played when the animation starts; null plays none. */
	public void setSoundPath(String soundPath) {
		mSoundPath = soundPath;
	}

	/** Binds the view and shows the first frame without starting playback. */
	public void setAnimation(ImageView imageView) {
		mImageView = imageView;
		if (buildFrames()) {
			showFrame(0);
		}
	}

	/**
	 * Plays the frames from the first, over and over when loop is true, else once. Any sound set
	 * plays once from the start.
	 */
	public void startAnimation(boolean loop) {
		// Stopping first clears a pending frame post and a previous player, so calling this twice
		// never runs two chains.
		stopAnimation();
		// The sound is started before the view and frame checks, so it plays even when there is
		// nothing to draw.
		playSound();
		if (mImageView == null || !buildFrames()) {
			return;
		}
		mLoop = loop;
		mRunning = true;
		showFrame(0);
		// The first frame stays for its own duration before mNextFrame moves on.
		mHandler.postDelayed(mNextFrame, mDurations.get(0));
	}

	public void stopAnimation() {
		mRunning = false;
		mHandler.removeCallbacks(mNextFrame);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** Frees the frames and the player. The frames are not read again afterwards. */
	public void release() {
		stopAnimation();
		// The view is cleared only if it shows one of these frames, so a drawable set by other
		// code is left alone.
		if (mImageView != null && mFrames != null
				&& mFrames.contains(mImageView.getDrawable())) {
			mImageView.setImageDrawable(null);
		}
		// mScaled holds only new copies, so the originals are recycled once, in the second call.
		recycle(mScaled);
		recycle(mBitmaps);
		mFrames = null;
		mReleased = true;
	}

	private void recycle(List<Bitmap> bitmaps) {
		if (bitmaps == null) {
			return;
		}
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
	}

	private boolean buildFrames() {
		if (mReleased || mBitmaps.isEmpty()) {
			return false;
		}
		if (mFrames == null) {
			// Old scaled copies are freed before the new ones are made.
			recycle(mScaled);
			mScaled = new ArrayList<Bitmap>();
			mFrames = new ArrayList<Drawable>();
			for (Bitmap bitmap : mBitmaps) {
				Bitmap frame = bitmap;
				// Scaling happens only when both sides are set. Width 100 at scale 1.5 asks for
				// 150 dp, which DensityUtil.dip2px turns into pixels.
				if (mWidth > 0 && mHeight > 0) {
					frame = Bitmap.createScaledBitmap(bitmap,
							DensityUtil.dip2px(mContext, (float) (mWidth * mScale)),
							DensityUtil.dip2px(mContext, (float) (mHeight * mScale)), true);
					// createScaledBitmap can hand back the source when the size already matches;
					// such a frame must not go into mScaled, or recycling mScaled would free an
					// original.
					if (frame != bitmap) {
						mScaled.add(frame);
					}
				}
				BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), frame);
				// With the target density matching the bitmap's own, the drawable's intrinsic size
				// equals the bitmap's pixel size and the screen density does not rescale it.
				drawable.setTargetDensity(frame.getDensity());
				mFrames.add(drawable);
			}
		}
		return true;
	}

	private void showFrame(int index) {
		mIndex = index;
		// Callers reach this only after buildFrames has returned true with a view bound.
		mImageView.setImageDrawable(mFrames.get(index));
	}

	private void playSound() {
		if (mSoundPath == null || mSoundPath.length() == 0) {
			return;
		}
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(mSoundPath);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			afd.close();
			// prepare() is synchronous, so the sound is loaded before start() and this call can
			// block briefly.
			player.prepare();
			player.start();
			// Kept only once playback starts, so stopAnimation releases just a working player.
			mPlayer = player;
		} catch (Exception e) {
			// A sound that cannot be played leaves the frames running silently.
			Logging.e(TAG, mSoundPath + ": " + e.getMessage());
			player.release();
		}
	}
}
