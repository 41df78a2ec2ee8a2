package com.sysaro.flippy.app.item;

/**
 * A channel (hall, department or social group). isChoosen is the only field changed after
 * construction: it follows the user's join and leave taps.
 */
public class Group {
    public String id;
    public String channelName;
    public String imageUrl;
    public boolean isChoosen;

    public Group(String id, String channelName, String imageUrl, boolean isChoosen) {
        this.id = id;
        this.channelName = channelName;
        this.imageUrl = imageUrl;
        this.isChoosen = isChoosen;
    }
}
