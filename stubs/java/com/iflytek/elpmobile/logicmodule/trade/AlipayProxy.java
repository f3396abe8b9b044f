/*
 * Stand-in for the Alipay billing proxy. No payment service is reachable, so it always answers
 * unpaid: a payment request gets IPayCallback.PAY_FAIL with a toast, and no book is paid unless a
 * test itself marks one with setPaidForTest (then a payment for that book answers PAY_OK).
 */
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

public class AlipayProxy {

	private static AlipayProxy sInstance = null;

	private final Map<String, List<String>> mPaid = new HashMap<String, List<String>>();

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
				boolean paid = sign != null
						&& getPaidIds(sign.getUserName()).contains(sign.getBookId());
				if (!paid && context != null) {
					Toast.makeText(context, "支付服务暂不可用", Toast.LENGTH_SHORT).show();
				}
				if (callback != null) {
					callback.callback(paid ? IPayCallback.PAY_OK : IPayCallback.PAY_FAIL);
				}
			}
		});
	}

	/**
	 * The ids of the books this user has paid for; empty unless a test marked one.
	 */
	public synchronized List<String> getPaidIds(String userName) {
		List<String> ids = mPaid.get(userName);
		return (ids == null) ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	/**
	 * For tests only: makes the proxy report the book as paid by this user.
	 */
	public synchronized void setPaidForTest(String userName, String bookId) {
		List<String> ids = mPaid.get(userName);
		if (ids == null) {
			ids = new ArrayList<String>();
			mPaid.put(userName, ids);
		}
		ids.add(bookId);
	}
}
