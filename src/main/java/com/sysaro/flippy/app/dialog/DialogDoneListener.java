/*
 * Declares one no-argument callback, onDoneClick, for listeners to implement.
 */
package com.sysaro.flippy.app.dialog;

public interface DialogDoneListener {
    void onDoneClick();
}
