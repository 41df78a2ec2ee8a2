/*
 * Callbacks for friend results as FriendItem objects, singly or in a list, plus error and detail
 * strings, a next URL and an end-of-request signal.
 */
package com.sysaro.flippy.app.interfaces;

import com.sysaro.flippy.app.item.FriendItem;

import java.util.List;

public interface FriendsInterface {
    public void onReceivedError(String message);
    public void onReceivedDetail(String message);
    public void onReceivedFriends(List<FriendItem> friends);
    public void onReceivedFriend(FriendItem friend);
    public void onReceivedNextUrl(String url);
    public void onRequestEnded();
}
