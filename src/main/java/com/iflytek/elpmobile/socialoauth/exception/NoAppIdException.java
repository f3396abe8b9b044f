/*
 * Checked exception that SocialOAuthLoginAPI.login throws when the login info's app id is null or
 * empty.
 */
package com.iflytek.elpmobile.socialoauth.exception;

/**
 * 没有设置第三方应用的AppID
 */
public class NoAppIdException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoAppIdException(String message) {
		super(message);
	}
}
