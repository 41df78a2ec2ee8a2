/*
 * Callbacks for Group results, singly or in a list, with error and detail strings, a next URL and
 * an end-of-request signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.item.Group;

import java.util.List;

public interface GroupInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedGroups(List<Group> groups);
    public void onReceivedGroup(Group group);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}
