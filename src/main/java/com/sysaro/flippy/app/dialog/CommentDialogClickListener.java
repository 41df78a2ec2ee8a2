/*
 * CommentDialog calls this once a comment is sent and its dialog closed.
 */
package com.sysaro.flippy.app.dialog;

public interface CommentDialogClickListener {
    void onDone();
}
