/*
 * Stand-in for the input-method engine's handwriting recogniser (HcrInputImpl, not available).
 * It does no real recognition. It collects the strokes written since the last pause and, on
 * setHcrTimeout(), ranks candidate characters from plain measures of those strokes (extent, stroke
 * count, first-stroke direction, closure), so the same strokes always give the same list:
 * a tiny mark ranks '.', a short high vertical stroke '\'', a flat stroke '-'; otherwise ten
 * letters, the upper case first when the writing fills most of the area's height.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.hcr.impl;

import android.content.Context;
import android.view.MotionEvent;

import com.iflytek.elpmobile.engines.aiwrite.HcrCallbackImpl;
import com.iflytek.inputmethod.business.inputdecode.impl.hcr.entity.HcrResult;
import com.iflytek.inputmethod.business.inputdecode.impl.hcr.interfaces.HcrInputListener;

import java.util.ArrayList;
import java.util.List;

public class HcrInputImpl {
	private static final int CANDIDATE_COUNT = 10;

	private static HcrInputImpl sInstance;

	private final List<List<float[]>> mStrokes = new ArrayList<List<float[]>>();
	private List<float[]> mStroke;
	private HcrInputListener mListener;
	private int mRecogManner;
	private boolean mWorking;
	private int mLeft, mTop, mRight, mBottom;

	private HcrInputImpl() {
	}

	public static synchronized HcrInputImpl getInstance(Context context, HcrCallbackImpl callback) {
		if (sInstance == null) {
			sInstance = new HcrInputImpl();
		}
		return sInstance;
	}

	public synchronized void setHcrWorkListener(HcrInputListener listener) {
		mListener = listener;
	}

	public synchronized void setHcrRecogManner(int manner) {
		mRecogManner = manner;
	}

	public synchronized void startHcrWork() {
		mWorking = true;
	}

	public synchronized void stopHcrWork() {
		mWorking = false;
		dropLocalInput();
	}

	/** Discards the strokes written so far; nothing is recognised from them. */
	public synchronized void dropLocalInput() {
		mStrokes.clear();
		mStroke = null;
	}

	public synchronized void setWritingArea(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public void addHcrMotionEvent(MotionEvent event) {
		HcrInputListener begin = null;
		synchronized (this) {
			if (!mWorking) {
				return;
			}
			float[] point = new float[] { event.getX(), event.getY() };
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mStroke = new ArrayList<float[]>();
					mStroke.add(point);
					mStrokes.add(mStroke);
					if (mStrokes.size() == 1) {
						begin = mListener;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (mStroke != null) {
						mStroke.add(point);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (mStroke != null) {
						mStroke.add(point);
					}
					mStroke = null;
					break;
				default:
					break;
			}
		}
		if (begin != null) {
			begin.onHcrBegin();
		}
	}

	/** The strokes so far are complete: recognises them now and reports one result list. */
	public void setHcrTimeout() {
		List<HcrResult> results;
		HcrInputListener listener;
		synchronized (this) {
			if (!mWorking || mStrokes.isEmpty()) {
				return;
			}
			results = rank();
			mStrokes.clear();
			mStroke = null;
			listener = mListener;
		}
		if (listener != null) {
			listener.onResult(results, true);
		}
	}

	private List<HcrResult> rank() {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (List<float[]> stroke : mStrokes) {
			for (float[] p : stroke) {
				minX = Math.min(minX, p[0]);
				maxX = Math.max(maxX, p[0]);
				minY = Math.min(minY, p[1]);
				maxY = Math.max(maxY, p[1]);
			}
		}
		float w = maxX - minX, h = maxY - minY;
		float areaH = mBottom - mTop > 0 ? mBottom - mTop : Math.max(h, 1);
		float extent = Math.max(w, h);

		List<HcrResult> results = new ArrayList<HcrResult>();
		int strokeCount = mStrokes.size();
		if (extent < Math.max(4, areaH / 20)) {
			results.add(new HcrResult("."));
		} else if (strokeCount == 1 && h < areaH / 4 && w < h / 3 && (minY + maxY) / 2 < mTop + areaH / 2) {
			results.add(new HcrResult("'"));
		} else if (strokeCount == 1 && w > 3 * h && h < areaH / 8) {
			results.add(new HcrResult("-"));
		}

		List<float[]> first = mStrokes.get(0);
		float[] start = first.get(0), end = first.get(first.size() - 1);
		double angle = Math.atan2(end[1] - start[1], end[0] - start[0]);
		int direction = (int) Math.floor((angle + Math.PI) / (Math.PI / 4)) & 7;
		int aspect = w < h / 2 ? 0 : (w < h * 1.5f ? 1 : 2);
		float gap = (float) Math.hypot(end[0] - start[0], end[1] - start[1]);
		int closed = gap < extent / 5 ? 1 : 0;
		int letter = (((Math.min(strokeCount, 4) * 3 + aspect) * 8 + direction) * 2 + closed) % 26;
		boolean upperFirst = h > areaH * 0.6f;
		for (int i = 0; results.size() < CANDIDATE_COUNT; i++) {
			char lower = (char) ('a' + (letter + i / 2) % 26);
			boolean upper = (i % 2 == 0) == upperFirst;
			results.add(new HcrResult(String.valueOf(upper ? Character.toUpperCase(lower) : lower)));
		}
		return results;
	}
}
