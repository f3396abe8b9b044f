/*
 * Names three input modes, Speech, Keyboard and Write, as plain constants.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

public enum EnumInputMode {
	Speech,
	Keyboard,
	Write
}
