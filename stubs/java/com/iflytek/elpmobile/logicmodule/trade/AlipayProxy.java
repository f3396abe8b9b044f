package com.iflytek.elpmobile.logicmodule.trade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.iflytek.elpmobile.logicmodule.trade.model.SignInfo;
import com.iflytek.elpmobile.logicmodule.user.model.IPayCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Alipay payment proxy (billing service). No payment can be made here: every
 * request answers unpaid (IPayCallback.PAY_FAIL) with a toast, and no book id is ever reported
 * as paid. Only a test's own call to setPayForTest(true) makes the following requests succeed;
 * the ids paid that way are what getPaidBookIds reports for the user.
 */
public class AlipayProxy {

	private static AlipayProxy sInstance = null;

	private final Map<String, List<String>> mPaidIds = new HashMap<String, List<String>>();

	private boolean mPayForTest = false;

	public static synchronized AlipayProxy getInstance() {
		if (sInstance == null) {
			sInstance = new AlipayProxy();
		}
		return sInstance;
	}

	/**
	 * Asks for a payment. The answer comes later on the main thread, as from the real service.
	 */
	public void aliapyPay(final Context context, final SignInfo sign, final IPayCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int result = IPayCallback.PAY_FAIL;
				synchronized (AlipayProxy.this) {
					if (mPayForTest && sign != null && sign.getBookId() != null) {
						List<String> ids = mPaidIds.get(sign.getUserName());
						if (ids == null) {
							ids = new ArrayList<String>();
							mPaidIds.put(sign.getUserName(), ids);
						}
						if (!ids.contains(sign.getBookId())) {
							ids.add(sign.getBookId());
						}
						result = IPayCallback.PAY_OK;
					}
				}
				if (result != IPayCallback.PAY_OK && context != null) {
					Toast.makeText(context, "支付服务暂不可用", Toast.LENGTH_SHORT).show();
				}
				if (callback != null) {
					callback.callback(result);
				}
			}
		});
	}

	/**
	 * The book ids the user has paid for (a copy; empty unless a test made a payment).
	 */
	public synchronized List<String> getPaidBookIds(String userName) {
		List<String> ids = mPaidIds.get(userName);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	/**
	 * For tests only: lets the following payments succeed (true) or answer unpaid again (false).
	 */
	public synchronized void setPayForTest(boolean pay) {
		mPayForTest = pay;
		if (!pay) {
			mPaidIds.clear();
		}
	}
}
