/*
 * A single callback that is given the BaseActor whose end is being reported.
 */
package com.iflytek.elpmobile.framework.ui.interfaces;

import com.iflytek.elpmobile.framework.ui.impl.BaseActor;

/**
 * Usage event held by AppModule (setMobileApkEvent/getMobileApkEvent). Shells report the end of
 * their start actor to it before they are destroyed.
 */
public interface IMobileApkEvent {

	void onActorEndMe(BaseActor actor);
}
