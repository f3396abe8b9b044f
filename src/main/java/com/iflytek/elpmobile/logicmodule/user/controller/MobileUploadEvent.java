package com.iflytek.elpmobile.logicmodule.user.controller;

import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.interfaces.IMobileApkEvent;

/**
 * Reported the screens' use to the vendor's usage statistics. Analytics is left out, so the
 * events are not sent.
 */
public class MobileUploadEvent implements IMobileApkEvent {

	@Override
	public void onActorEndMe(BaseActor actor) {
	}
}
