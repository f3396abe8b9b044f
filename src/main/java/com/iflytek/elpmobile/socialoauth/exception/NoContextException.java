/*
 * Checked exception that SocialOAuthLoginAPI.login throws when its context argument is null.
 */
package com.iflytek.elpmobile.socialoauth.exception;

/**
 * 没有传入Context
 */
public class NoContextException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoContextException(String message) {
		super(message);
	}
}
