package com.sysaro.flippy.app.api;

/**
 * Backend addresses and fixed values. Every URL ends with "/", so callers can append a relative
 * path. The base URL is read from the system property "flippy.base_url" on every call, so a test
 * or the start command can point the app at its own server.
 */
public class GlobalVariables {

    public static String getBaseUrl() {
        return System.getProperty("flippy.base_url", "http://127.0.0.1:8000/api/");
    }

    public static String getBaseUserUrl() {
        return getBaseUrl() + "users/";
    }

    /**
     * For example getUserUrl("new_login") gives the users URL followed by "new_login/".
     */
    public static String getUserUrl(String name) {
        return getBaseUserUrl() + name + "/";
    }

    public static String getDeals() {
        return getBaseUrl() + "deals_feed/";
    }

    public static String getCommunity() {
        return getBaseUrl() + "communities/";
    }

    public static String getChannels() {
        return getBaseUrl() + "channels/";
    }

    public static String getNotifications() {
        return getBaseUrl() + "notifications/";
    }

    public static String getUserSearch() {
        return getBaseUrl() + "user_search/";
    }

    public static String getUserFriends(String id) {
        return getBaseUserUrl() + id + "/friends/";
    }

    public static String getSuggestFriends(String id) {
        return getBaseUserUrl() + id + "/suggest_friends/";
    }

    public static String getSuggestFriendsPaginated(String id) {
        return getBaseUserUrl() + id + "/suggest_friends_paginated/";
    }

    /**
     * The id is the signed-in user; the user to follow goes in the body.
     */
    public static String getUserFollow(String id) {
        return getBaseUserUrl() + id + "/follow/";
    }

    public static String getFollowMultiple(String id) {
        return getBaseUserUrl() + id + "/follow_multiple/";
    }

    public static String getStartChat() {
        return getBaseUrl() + "start_chat/";
    }

    public static String getChatOn() {
        return getBaseUrl() + "chat_on/";
    }

    /**
     * Where ContactUploadService posts the phone's contacts.
     */
    public static String getUploadContacts() {
        return getBaseUserUrl() + "upload_contacts/";
    }

    /**
     * Placeholder token the backend accepts for requests made before sign-in.
     */
    public static String getDefaultToken() {
        return "public-app-token";
    }

    /**
     * Name sent with, and shown on, reviews posted without the author's name.
     */
    public static String getHiddenName() {
        return "Anonymous";
    }
}
