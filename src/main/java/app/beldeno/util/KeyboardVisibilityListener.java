/*
 * Callback told whether the on-screen keyboard has just become visible or hidden.
 */
package app.beldeno.util;

public interface KeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean keyboardVisible);
}
