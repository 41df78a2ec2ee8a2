package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.item.Group;

import java.util.List;

/**
 * Listener for group requests: a list or one Group, messages, next URL, end.
 */
public interface GroupInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedGroups(List<Group> cs);
    public void onReceivedGroup(Group g);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}
