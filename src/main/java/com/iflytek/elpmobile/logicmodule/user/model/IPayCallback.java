/*
 * Callback that hands the outcome of a payment to its caller as one of two int codes.
 */
package com.iflytek.elpmobile.logicmodule.user.model;

/**
 * Result of a payment request. Callers act on PAY_OK (3) only.
 */
public interface IPayCallback {
	/** the payment went through */
	int PAY_OK = 3;
	/** the payment was not made */
	int PAY_FAIL = 2;

	void callback(int result);
}
