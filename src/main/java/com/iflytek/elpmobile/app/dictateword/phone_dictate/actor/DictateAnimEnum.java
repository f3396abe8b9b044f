/*
 * Integer codes naming dictation animation effects: right answer, wrong answer, normal, speaking
 * and stop.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

public interface DictateAnimEnum {

    //    	单词输入正确的动画效果
    public static final int RIGHT = 1;

    //      单词输入错误的动画效果
    public static final int ERROR = 2;

    /**
     * Idle animation state.
     */
    public static final int NORMAL = 3;

    //        中铂读的动画效果
    public static final int SAY = 4;

    /**
     * Stopped animation state.
     */
    public static final int STOP = 5;

}
