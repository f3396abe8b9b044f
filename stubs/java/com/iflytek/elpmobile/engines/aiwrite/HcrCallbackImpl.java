/*
 * Stand-in for the handwriting engine's recogniser callback (HcrCallbackImpl, not available).
 * The app only creates it and hands it to HcrInputImpl.getInstance.
 */
package com.iflytek.elpmobile.engines.aiwrite;

public class HcrCallbackImpl {
}
