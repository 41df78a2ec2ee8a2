/*
 * Holds one chat message with its time, small and large image strings, sender id and name, and
 * whether the current user sent it. The two constructors differ only in the sender data they take.
 * Getters read every field, while setters change only the message and the two images.
 */
package com.sysaro.flippy.app.item;

public class ChatItem {


    private String message, time, image, imageLarge, userId, userName;

    /**
     * Set once at construction and has no setter, so the sender side of an item cannot change
     * afterwards.
     */
    private boolean isMe;

    /**
     * Item of a chat, sent either by the current user (isMe) or by someone else.
     */
    public ChatItem(String message, String time, String image, String imageLarge,
                    String userId, String userName, boolean isMe) {
        this.message = message;
        this.time = time;
        this.image = image;
        this.imageLarge = imageLarge;
        this.isMe = isMe;
        this.userId = userId;
        this.userName = userName;
    }

    /**
     * Leaves userId and userName null, so getUserId and getUserName return null for items built
     * this way.
     */
    public ChatItem(String message, String time, String image, String imageLarge, boolean isMe) {
        this.message = message;
        this.time = time;
        this.image = image;
        this.imageLarge = imageLarge;
        this.isMe = isMe;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isMe() {
        return isMe;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public String getImage() {
        return image;
    }

}
