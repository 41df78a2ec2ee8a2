/*
 * Callbacks for user results as User objects, singly or in a list, plus error and detail strings,
 * a next URL and an end signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.persistence.User;

import java.util.List;

public interface UserInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedUsers(List<User> users);
    public void onReceivedUser(User user);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}
