/*
 * Stand-in for the handwriting engine's key-stroke callback (KeystokeCallbackImpl, not available):
 * it keeps the context and the raw ids of the decoder tables; the stand-in decoder never opens them.
 */
package com.iflytek.elpmobile.engines.aiwrite;

import android.content.Context;

public class KeystokeCallbackImpl {
	private final Context mContext;
	private final int[] mTableResIds;

	public KeystokeCallbackImpl(Context context, int keySymResId, int pyMapResId, int enMapResId,
			int stMapResId, int phraseResId) {
		mContext = context;
		mTableResIds = new int[] { keySymResId, pyMapResId, enMapResId, stMapResId, phraseResId };
	}
}
