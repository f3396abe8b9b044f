/*
 * Stand-in for the handwriting engine's listener interface (HcrInputListener of the input-method
 * engine library, which is not available). onResult gets the candidates, best first.
 */
package com.iflytek.inputmethod.business.inputdecode.impl.hcr.interfaces;

import com.iflytek.inputmethod.business.inputdecode.impl.hcr.entity.HcrResult;

import java.util.List;

public interface HcrInputListener {
	void onResult(List<HcrResult> results, boolean isLast);

	void onError(int type);

	void onHcrBegin();

	void onFade(int[] seq);
}
