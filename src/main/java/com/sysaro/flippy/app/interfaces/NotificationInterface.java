/*
 * Callbacks for notification results given as NotificationStack objects, singly or in a list, with
 * error and detail strings, a next URL and an end-of-request signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.persistence.NotificationStack;

import java.util.List;

public interface NotificationInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedNotifications(List<NotificationStack> notifications);
    public void onReceivedNotification(NotificationStack notification);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}
