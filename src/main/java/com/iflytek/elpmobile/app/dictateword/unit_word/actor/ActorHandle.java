/*
 * Gives access to the current Activity and its Handler.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.Activity;
import android.os.Handler;

public interface ActorHandle {
	Activity getCurrentActivity();
	Handler getCurrentHandle();
}
