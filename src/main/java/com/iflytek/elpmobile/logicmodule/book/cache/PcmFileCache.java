/*
 * Tracks one pending recording at a time. getPcmFile deletes any unsaved earlier file and names a
 * new one; savePcmCache then records it through SpeexHelper, or cleanPcmCache deletes it. As
 * ISpeexPost it lists the recorded files for upload, and onSpeexPosted removes both the row and
 * the file once sent.
 */
package com.iflytek.elpmobile.logicmodule.book.cache;

import com.iflytek.elpmobile.logicmodule.task.speex.ISpeexListener;
import com.iflytek.elpmobile.logicmodule.task.speex.ISpeexPost;
import com.iflytek.elpmobile.logicmodule.task.speex.SpeexHelper;

import java.io.File;
import java.util.List;

/**
 * The user's spelling recordings. getPcmFile names the file of the next recording; savePcmCache
 * keeps that recording with its score (SpeexRecord) for upload; cleanPcmCache drops it unscored.
 */
public class PcmFileCache implements ISpeexListener, ISpeexPost {

	/**
	 * File names are appended to it with no separator added, so the directory given to setPath
	 * should end with one.
	 */
	private String mPath = "";
	private boolean mDebug = false;
	/**
	 * The file named by the last getPcmFile and not yet saved or deleted; null when there is none.
	 */
	private String mPendingFile = null;
	private String mPendingUser = "";

	/**
	 * create: make the directory when it is missing.
	 */
	public void setPath(String dir, boolean create) {
		mPath = dir;
		if (create) {
			new File(dir).mkdirs();
		}
	}

	/**
	 * Forgets the saved recordings whose file is gone.
	 */
	public synchronized void loadCache() {
		// Rows are checked against the disk, and a row whose file has vanished is deleted so
		// upload never asks for it.
		SpeexHelper helper = new SpeexHelper();
		for (String file : helper.getPcmFiles()) {
			if (!new File(file).exists()) {
				helper.deleteRecord(file);
			}
		}
	}

	/**
	 * true shows the word itself instead of its meaning while dictating.
	 */
	public boolean isDebug() {
		return mDebug;
	}

	/**
	 * A new file under the temp path for the coming recording of this word.
	 */
	public synchronized String getPcmFile(String userName, String word) {
		cleanPcmCache();
		// Each character outside ASCII letters and digits becomes "_", e.g. "don't" gives "don_t";
		// a null word gives "null".
		String name = String.valueOf(word).replaceAll("[^A-Za-z0-9]", "_");
		// The millisecond time keeps names apart when the same word is recorded again.
		mPendingFile = mPath + System.currentTimeMillis() + "_" + name + ".pcm";
		mPendingUser = userName;
		return mPendingFile;
	}

	/**
	 * Keeps the last recording with its level (100 when right) and the result text.
	 */
	public synchronized void savePcmCache(int level, String result) {
		if (mPendingFile == null) {
			return;
		}
		new SpeexHelper().insertRecord(mPendingFile, mPendingUser, level, result);
		// Cleared after saving, so a later cleanPcmCache does not delete the saved file.
		mPendingFile = null;
	}

	/**
	 * Deletes the last recording if it was not saved.
	 */
	public synchronized void cleanPcmCache() {
		if (mPendingFile != null) {
			new File(mPendingFile).delete();
			mPendingFile = null;
		}
	}

	@Override
	public synchronized List<String> getPostPcmFiles() {
		return new SpeexHelper().getPcmFiles();
	}

	/**
	 * A sent recording is dropped with its row.
	 */
	@Override
	public synchronized void onSpeexPosted(String pcmFile) {
		new SpeexHelper().deleteRecord(pcmFile);
		new File(pcmFile).delete();
	}
}
