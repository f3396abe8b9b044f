/*
 * Checked exception that SocialOAuthLoginAPI.login throws when its login info argument is null.
 */
package com.iflytek.elpmobile.socialoauth.exception;

/**
 * 没有传入登录信息
 */
public class NoLoginInfoException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoLoginInfoException(String message) {
		super(message);
	}
}
