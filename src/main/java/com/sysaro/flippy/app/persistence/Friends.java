/*
 * ORMLite entity for one friend in table friendsTable, storing the names, avatar links and a time
 * value.
 */
package com.sysaro.flippy.app.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "friendsTable")
public class Friends {

    /**
     * No columnName is given, so the column takes the field name user_id; as the primary key it
     * allows one row per user.
     */
    @DatabaseField(id = true)
    public String user_id;
    @DatabaseField(columnName = "first_name")
    public String first_name;
    @DatabaseField(columnName = "last_name")
    public String last_name;
    @DatabaseField(columnName = "avatar")
    public String avatar;
    @DatabaseField(columnName = "avatar_thumb")
    public String avatar_thumb;
    @DatabaseField(columnName = "time")
    public long time;

    public Friends(String user_id, String first_name, String last_name, String avatar, String avatar_thumb, long time) {
        this.user_id = user_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.avatar = avatar;
        this.avatar_thumb = avatar_thumb;
        this.time = time;
    }

    //no-arg constructor needed for ormlite
    Friends() {}

    @Override
    public String toString() {
        // Shows only the user id.
        return user_id;
    }
}
