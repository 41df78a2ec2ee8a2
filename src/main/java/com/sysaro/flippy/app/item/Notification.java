/*
 * Public-field record of one notification: item ids, the acting user's id and names, message,
 * image, elapsed-time text, type and read flag, all set by a single constructor.
 */
package com.sysaro.flippy.app.item;

public class Notification {
    public String itemId, userId,
            userFirstName, userLastName, userFullName;
    public String message, image;
    public String elapseTime;
    public String type, initItemId;
    public boolean isRead;

    /**
     * The parameter order differs from the field order: initItemId comes second, right after
     * itemId.
     */
    public Notification(String itemId, String initItemId, String userId,
                        String userFirstName, String userLastName, String userFullName,
                        String message, String image, String elapseTime,
                        String type, boolean isRead) {
        this.itemId = itemId;
        this.initItemId = initItemId;
        this.userId = userId;
        this.userFirstName = userFirstName;
        this.userLastName = userLastName;
        this.userFullName = userFullName;
        this.message = message;
        this.image = image;
        this.elapseTime = elapseTime;
        this.type = type;
        this.isRead = isRead;
    }

    /**
     * Joins the item id and the message with a space; for example, itemId "7" and message "hi"
     * give "7 hi".
     */
    @Override
    public String toString() {

        return itemId + " " + message;
    }
}
