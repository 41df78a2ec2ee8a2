/*
 * Callbacks delivering an Announcement on success, error or detail strings, and an end-of-request
 * signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.item.Announcement;

public interface GenericInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedSuccess(Announcement result);
    public void onRequestEnded();
}
