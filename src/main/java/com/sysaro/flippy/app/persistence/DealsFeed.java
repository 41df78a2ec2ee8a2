/*
 * ORMLite entity for one deal post in table DealsFeed, keyed by feed_id, holding post text, media
 * links, author details, pricing, location and claim state. Most values are strings, including
 * dates, prices and the author rating; counts are ints and coordinates are doubles. The full
 * constructor copies each argument into a field and always clears started_processing. The public
 * no-arg constructor lets ORMLite build instances when reading rows.
 */
package com.sysaro.flippy.app.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DealsFeed")
public class DealsFeed {

    /**
     * feed_id is the primary key, so saving a post with an existing id targets that same row.
     */
    @DatabaseField(columnName = "feed_id", id = true)
    public String feed_id;
    @DatabaseField(columnName = "content")
    public String content;
    @DatabaseField(columnName = "timestamp")
    public String timestamp;
    @DatabaseField(columnName = "elapsed_time")
    public String elapsed_time;
    @DatabaseField(columnName = "time_left")
    public String time_left;
    @DatabaseField(columnName = "no_of_views")
    public int no_of_views;
    @DatabaseField(columnName = "video_url")
    public String video_url;
    @DatabaseField(columnName = "video_thumb")
    public String video_thumb;
    @DatabaseField(columnName = "type_of_post")
    public String type_of_post;
    /**
     * The field is named no_of_comments but its column is no_of_reviews, so raw queries must use
     * the column name.
     */
    @DatabaseField(columnName = "no_of_reviews")
    public int no_of_comments;
    @DatabaseField(columnName = "no_of_likes")
    public int no_of_likes;
    @DatabaseField(columnName = "author_avatar")
    public String author_avatar;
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
    @DatabaseField(columnName = "author_rating")
    public String author_rating;
    @DatabaseField(columnName = "is_friend")
    public boolean is_friend;
    @DatabaseField(columnName = "author_is_verified")
    public boolean author_is_verified;
    /**
     * The empty-string defaultValue sets the column default in the created table; album, web_url
     * and button_action below do the same.
     */
    @DatabaseField(columnName = "delivery_cost", defaultValue = "")
    public String delivery_cost;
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
    @DatabaseField(columnName = "album", defaultValue = "")
    public String album;
    @DatabaseField(columnName = "web_url", defaultValue = "")
    public String web_url;
    @DatabaseField(columnName = "discount_value")
    public String discount_value;
    @DatabaseField(columnName = "old_price")
    public String old_price;
    @DatabaseField(columnName = "new_price")
    public String new_price;
    @DatabaseField(columnName = "button_action", defaultValue = "")
    public String button_action;


    /**
     * Both coordinates default to 0.0 in the table definition.
     */
    @DatabaseField(columnName = "latitude", defaultValue = "0.0")
    public double latitude;
    @DatabaseField(columnName = "longitude", defaultValue = "0.0")
    public double longitude;

    @DatabaseField(columnName = "has_claimed")
    public boolean has_claimed;
    @DatabaseField(columnName = "no_of_claims")
    public int no_of_claims;
    @DatabaseField(columnName = "require_verified_users")
    public boolean require_verified_users;

    /**
     * started_processing is not a constructor argument, so any value other than false must be set
     * on the field directly.
     */
    @DatabaseField(columnName = "started_processing")
    public boolean started_processing;

    //public needed for ormlite
    public DealsFeed() {
    }

    //the person_who_invited argument is stored as delivery_cost
    public DealsFeed(String feed_id, String content, String timestamp, String elapsed_time, String time_left, int no_of_views, String video_url, String video_thumb, String type_of_post, int no_of_comments, int no_of_likes, String author_avatar, String author_name, String author_id, String author_first_name, String author_last_name, String author_campus_id, String author_campus, String author_rating, boolean is_friend, boolean author_is_verified, String person_who_invited, String start_date, String end_date, String time, String title, boolean has_liked, String album, String web_url, String discount_value, String old_price, String new_price, String button_action, double latitude, double longitude, boolean has_claimed, int no_of_claims, boolean require_verified_users) {
        this.feed_id = feed_id;
        this.content = content;
        this.timestamp = timestamp;
        this.elapsed_time = elapsed_time;
        this.time_left = time_left;
        this.no_of_views = no_of_views;
        this.video_url = video_url;
        this.video_thumb = video_thumb;
        this.type_of_post = type_of_post;
        this.no_of_comments = no_of_comments;
        this.no_of_likes = no_of_likes;
        this.author_avatar = author_avatar;
        this.author_name = author_name;
        this.author_id = author_id;
        this.author_first_name = author_first_name;
        this.author_last_name = author_last_name;
        this.author_campus_id = author_campus_id;
        this.author_campus = author_campus;
        this.author_rating = author_rating;
        this.is_friend = is_friend;
        this.author_is_verified = author_is_verified;
        this.delivery_cost = person_who_invited;
        this.start_date = start_date;
        this.end_date = end_date;
        this.time = time;
        this.title = title;
        this.has_liked = has_liked;
        this.album = album;
        this.web_url = web_url;
        this.discount_value = discount_value;
        this.old_price = old_price;
        this.new_price = new_price;
        this.button_action = button_action;
        this.latitude = latitude;
        this.longitude = longitude;
        this.has_claimed = has_claimed;
        this.no_of_claims = no_of_claims;
        this.require_verified_users = require_verified_users;
        // A post built with this constructor always starts with started_processing false, whatever
        // the other arguments are.
        this.started_processing = false;
    }


    @Override
    public String toString() {
        // Joins id, title and new price with spaces, and null values print as null; for example,
        // feed_id 12, title Promo and a null new_price give 12 Promo null.
        return feed_id + " " + title + " " + new_price;
    }
}
