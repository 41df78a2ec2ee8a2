/*
 * ORMLite entity for one notification in table notificationStackTable, keyed by item_id. It holds
 * the related user's names, the message, an image, elapsed-time text, a type string and a read
 * flag. The full constructor copies every argument, and the package-private no-arg constructor
 * serves ORMLite.
 */
package com.sysaro.flippy.app.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "notificationStackTable")
public class NotificationStack {
    /**
     * item_id is the primary key, while init_item_id is a separate plain column and need not be
     * unique.
     */
    @DatabaseField(columnName = "item_id", id = true)
    public String item_id;
    @DatabaseField(columnName = "init_item_id")
    public String init_item_id;
    @DatabaseField(columnName = "user_id")
    public String user_id;
    @DatabaseField(columnName = "user_first_name")
    public String user_first_name;
    @DatabaseField(columnName = "user_last_name")
    public String user_last_name;
    @DatabaseField(columnName = "user_full_name")
    public String user_full_name;
    @DatabaseField(columnName = "message")
    public String message;
    @DatabaseField(columnName = "image")
    public String image;
    @DatabaseField(columnName = "elapse_time")
    public String elapse_time;
    @DatabaseField(columnName = "type")
    public String type;
    /**
     * A row built by the no-arg constructor starts with false here until values are loaded.
     */
    @DatabaseField(columnName = "is_read")
    public boolean is_read;

    public NotificationStack(String item_id, String init_item_id, String user_id, String user_first_name, String user_last_name, String user_full_name, String message, String image, String elapse_time, String type, boolean is_read) {
        this.item_id = item_id;
        this.init_item_id = init_item_id;
        this.user_id = user_id;
        this.user_first_name = user_first_name;
        this.user_last_name = user_last_name;
        this.user_full_name = user_full_name;
        this.message = message;
        this.image = image;
        this.elapse_time = elapse_time;
        this.type = type;
        this.is_read = is_read;
    }

    //no-arg constructor needed for ormlite
    NotificationStack() {
    }

    @Override
    public String toString() {
        // Shows only the message text.
        return message;
    }
}
