/*
 * The third-party services that a login or its info can name.
 */
package com.iflytek.elpmobile.socialoauth.model;

public enum EnumSocialType {
	Sina, Tencent
}
