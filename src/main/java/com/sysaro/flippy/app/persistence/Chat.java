/*
 * ORMLite entity for one chat message in table chatTable, holding the sender id, text, image
 * links, delivery state and whether the current user sent it.
 */
package com.sysaro.flippy.app.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "chatTable")
public class Chat {
    @DatabaseField(columnName = "user_id")
    public String user_id;
    @DatabaseField(columnName = "message")
    public String message;
    @DatabaseField(columnName = "image")
    public String image;
    @DatabaseField(columnName = "image_thumb")
    public String image_thumb;
    @DatabaseField(columnName = "is_delivered")
    public boolean is_delivered;
    @DatabaseField(columnName = "is_me")
    public boolean is_me;
    /**
     * time is the primary key, so two messages with the same time value share one key and only one
     * row can hold it.
     */
    @DatabaseField(columnName = "time",id=true)
    public long time;

    public Chat(String user_id, String message, String image, String image_thumb, boolean is_delivered, boolean is_me, long time) {
        this.user_id = user_id;
        this.message = message;
        this.image = image;
        this.image_thumb = image_thumb;
        this.is_delivered = is_delivered;
        this.is_me = is_me;
        this.time = time;
    }

    //no-arg constructor needed for ormlite
    Chat() {}


    @Override
    public String toString() {
        // Shows only the message text.
        return message;
    }
}
