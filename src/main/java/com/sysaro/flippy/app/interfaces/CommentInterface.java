/*
 * Callbacks for comment results as CommentItem objects, singly or in a list, plus error and detail
 * strings, a next URL and an end-of-request signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.item.CommentItem;

import java.util.List;

public interface CommentInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedComments(List<CommentItem> comments);
    public void onReceivedComment(CommentItem comment);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}
