/*
 * Holds a FriendItem list by reference; addMoreFriends appends to it in place and returns that
 * same list, and toString reports its size.
 */
package com.sysaro.flippy.app.item;

import java.util.List;

public class FriendList {
    List<FriendItem> friendItems;

    public FriendList(List<FriendItem> friendItems) {
        this.friendItems = friendItems;
    }

    public List<FriendItem> getFriendItems() {
        return friendItems;
    }

    public void setFriendItems(List<FriendItem> friendItems) {
        this.friendItems = friendItems;
    }

    /**
     * Mutates the held list, so that list must be modifiable; an unmodifiable one throws
     * UnsupportedOperationException.
     */
    public List<FriendItem> addMoreFriends(List<FriendItem> friendItemList){
        friendItems.addAll(friendItemList);
        return friendItems;
    }

    @Override
    public String toString() {

        return String.valueOf(friendItems.size());
    }
}
