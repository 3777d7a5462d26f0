/*
 * Callback that takes the on/off button's state as a Boolean and returns a boolean.
 */
package com.jalsavex.morse.flashlight.callback;

/**
 * Listener for the on/off button state. MainActivity implements it and keeps the value.
 */
public interface OnPushBtn {

    boolean isBtnOn(Boolean value);

}
