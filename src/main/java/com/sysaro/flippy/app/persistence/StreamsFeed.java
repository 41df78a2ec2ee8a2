/*
 * ORMLite entity for one stream post in table StreamsFeed, keyed by feed_id. It holds the post
 * text, media links, counters, one boolean flag per kind of post, author details, sharers, dates,
 * album and file data, with most values kept as strings. The full constructor copies each argument
 * straight into the field of the same name. The public no-arg constructor lets ORMLite build
 * instances when reading rows.
 */
package com.sysaro.flippy.app.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "StreamsFeed")
public class StreamsFeed {

    /**
     * Primary key, so a post saved with an existing feed_id refers to the same row.
     */
    @DatabaseField(columnName = "feed_id", id = true)
    public String feed_id;
    @DatabaseField(columnName = "content")
    public String content;
    @DatabaseField(columnName = "timestamp")
    public String timestamp;
    @DatabaseField(columnName = "elapsed_time")
    public String elapsed_time;
    /**
     * The counters here and below are ints, while times and dates are strings kept in whatever
     * form they were passed.
     */
    @DatabaseField(columnName = "no_of_views")
    public int no_of_views;
    @DatabaseField(columnName = "location")
    public String location;
    @DatabaseField(columnName = "video_url")
    public String video_url;
    @DatabaseField(columnName = "video_thumb")
    public String video_thumb;
    @DatabaseField(columnName = "image_thumb")
    public String image_thumb;
    @DatabaseField(columnName = "image_url")
    public String image_url;
    @DatabaseField(columnName = "no_of_comments")
    public int no_of_comments;
    @DatabaseField(columnName = "no_of_shares")
    public int no_of_shares;
    @DatabaseField(columnName = "no_of_likes")
    public int no_of_likes;
    /**
     * Each kind flag is its own column, so nothing here stops several of them being true at once.
     */
    @DatabaseField(columnName = "is_flip_share")
    public boolean is_flip_share;
    @DatabaseField(columnName = "is_sponsored")
    public boolean is_sponsored;
    @DatabaseField(columnName = "is_news")
    public boolean is_news;
    @DatabaseField(columnName = "is_event")
    public boolean is_event;
    @DatabaseField(columnName = "is_forum")
    public boolean is_forum;
    @DatabaseField(columnName = "is_moment")
    public boolean is_moment;
    @DatabaseField(columnName = "author_avatar")
    public String author_avatar;
    @DatabaseField(columnName = "author_avatar_thumb")
    public String author_avatar_thumb;
    @DatabaseField(columnName = "author_name")
    public String author_name;
    @DatabaseField(columnName = "author_id")
    public String author_id;
    @DatabaseField(columnName = "author_first_name")
    public String author_first_name;
    @DatabaseField(columnName = "author_last_name")
    public String author_last_name;
    @DatabaseField(columnName = "author_campus_id")
    public String author_campus_id;
    @DatabaseField(columnName = "author_campus")
    public String author_campus;
    @DatabaseField(columnName = "is_friend")
    public boolean is_friend;
    /**
     * sharers, album and files are single string columns, so any list they hold must arrive
     * already joined into one string.
     */
    @DatabaseField(columnName = "sharers")
    public String sharers;
    @DatabaseField(columnName = "start_date")
    public String start_date;
    @DatabaseField(columnName = "end_date")
    public String end_date;
    @DatabaseField(columnName = "time")
    public String time;
    @DatabaseField(columnName = "title")
    public String title;
    @DatabaseField(columnName = "has_liked")
    public boolean has_liked;
    @DatabaseField(columnName = "album")
    public String album;
    /**
     * In this class, only file_description and files have an empty-string default in the table
     * schema.
     */
    @DatabaseField(columnName = "file_description",defaultValue = "")
    public String file_description;
    @DatabaseField(columnName = "files",defaultValue = "")
    public String files;


    //public needed for ormlite
    public StreamsFeed() {
    }

    public StreamsFeed(String feed_id, String content, String timestamp, String elapsed_time, int no_of_views, String location, String video_url, String video_thumb, String image_thumb, String image_url, int no_of_comments, int no_of_shares, int no_of_likes, boolean is_flip_share, boolean is_sponsored, boolean is_news, boolean is_event, boolean is_forum, boolean is_moment, String author_avatar, String author_avatar_thumb, String author_name, String author_id, String author_first_name, String author_last_name, String author_campus_id, String author_campus, boolean is_friend, String sharers, String start_date, String end_date, String time, String title, boolean has_liked, String album, String file_description, String files) {
        this.feed_id = feed_id;
        this.content = content;
        this.timestamp = timestamp;
        this.elapsed_time = elapsed_time;
        this.no_of_views = no_of_views;
        this.location = location;
        this.video_url = video_url;
        this.video_thumb = video_thumb;
        this.image_thumb = image_thumb;
        this.image_url = image_url;
        this.no_of_comments = no_of_comments;
        this.no_of_shares = no_of_shares;
        this.no_of_likes = no_of_likes;
        this.is_flip_share = is_flip_share;
        this.is_sponsored = is_sponsored;
        this.is_news = is_news;
        this.is_event = is_event;
        this.is_forum = is_forum;
        this.is_moment = is_moment;
        this.author_avatar = author_avatar;
        this.author_avatar_thumb = author_avatar_thumb;
        this.author_name = author_name;
        this.author_id = author_id;
        this.author_first_name = author_first_name;
        this.author_last_name = author_last_name;
        this.author_campus_id = author_campus_id;
        this.author_campus = author_campus;
        this.is_friend = is_friend;
        this.sharers = sharers;
        this.start_date = start_date;
        this.end_date = end_date;
        this.time = time;
        this.title = title;
        this.has_liked = has_liked;
        this.album = album;
        this.file_description = file_description;
        this.files = files;
    }

    @Override
    public String toString() {
        // Joins id and content with a space; for example, feed_id 7 and content Hello give 7
        // Hello.
        return feed_id + " " + content;
    }
}
