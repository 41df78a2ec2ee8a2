/*
 * Opens the app's SQLite file flippy.db through OrmLite, creates the six entity tables, and hands
 * out one cached DAO per entity. Android calls onCreate for a new file and onUpgrade when
 * DATABASE_VERSION exceeds the stored version; both only add tables that are missing.
 * DataOperation reaches the database only through the DAO getters here, and close drops the cached
 * DAOs so later getter calls fetch them again.
 */
package com.sysaro.flippy.app.persistence.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sysaro.flippy.app.persistence.Chat;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.Friends;
import com.sysaro.flippy.app.persistence.NotificationStack;
import com.sysaro.flippy.app.persistence.StreamsFeed;
import com.sysaro.flippy.app.persistence.User;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    private static final String DATABASE_NAME = "flippy.db";

    /**
     * Raising this number makes Android run onUpgrade on existing installs; because onUpgrade only
     * creates missing tables, existing tables keep their columns whatever the version.
     */
    private static final int DATABASE_VERSION = 33;

    /**
     * Cached DAOs, filled by their getters on first request and cleared in close.
     */
    private Dao<User, Integer> userDao = null;
    private Dao<DealsFeed, Integer> dealsFeedIntegerDao = null;
    private Dao<StreamsFeed, Integer> streamsFeedIntegerDao = null;
    private Dao<Friends, Integer> friendsIntegerDao = null;
    private Dao<Chat, Integer> chatIntegerDao = null;
    private Dao<NotificationStack, Integer> notificationStackDao = null;
    private RuntimeExceptionDao<User, Integer> simpleRuntimeUserDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            // Any failure is logged and rethrown unchecked, so database creation fails outright
            // instead of continuing with some tables missing.
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, Friends.class);
            TableUtils.createTableIfNotExists(connectionSource, Chat.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationStack.class);
            TableUtils.createTableIfNotExists(connectionSource, StreamsFeed.class);
            TableUtils.createTableIfNotExists(connectionSource, DealsFeed.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        try {
            // oldVersion and newVersion are not consulted: existing tables and their data are left
            // as they are, and only tables absent from the file are created.
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, Friends.class);
            TableUtils.createTableIfNotExists(connectionSource, Chat.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationStack.class);
            TableUtils.createTableIfNotExists(connectionSource, StreamsFeed.class);
            TableUtils.createTableIfNotExists(connectionSource, DealsFeed.class);
        } catch (SQLException e) {
            // Reports the exception to Crashlytics before rethrowing it unchecked.
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
    }

    //user dao getter
    public Dao<User, Integer> getUserDao() throws SQLException {
        // getDao runs once per helper and its result is reused until close resets the field.
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    //deals feed dao
    public Dao<DealsFeed, Integer> getDealsFeedIntegerDao() throws SQLException {
        if (dealsFeedIntegerDao == null) {
            dealsFeedIntegerDao = getDao(DealsFeed.class);
        }
        return dealsFeedIntegerDao;
    }

    //streams feed dao
    public Dao<StreamsFeed, Integer> getFeedIntegerDao() throws SQLException {
        if (streamsFeedIntegerDao == null) {
            streamsFeedIntegerDao = getDao(StreamsFeed.class);
        }
        return streamsFeedIntegerDao;
    }

    public Dao<NotificationStack, Integer> getNotificationStackDao() throws SQLException {
        if (notificationStackDao == null) {
            notificationStackDao = getDao(NotificationStack.class);
        }
        return notificationStackDao;
    }

    //friends dao
    public Dao<Friends, Integer> getFriendsIntegerDao() throws SQLException {
        if (friendsIntegerDao == null) {
            friendsIntegerDao = getDao(Friends.class);
        }
        return friendsIntegerDao;
    }


    //chat dao
    public Dao<Chat, Integer> getChatIntegerDao() throws SQLException {
        if (chatIntegerDao == null) {
            chatIntegerDao = getDao(Chat.class);
        }
        return chatIntegerDao;
    }

    //simple user dao
    public RuntimeExceptionDao<User, Integer> getSimpleDataUserDao() {
        // RuntimeExceptionDao wraps the DAO so its calls throw unchecked exceptions instead of
        // SQLException, which is why this getter declares no throws clause.
        if (simpleRuntimeUserDao == null) {
            simpleRuntimeUserDao = getRuntimeExceptionDao(User.class);
        }
        return simpleRuntimeUserDao;
    }



    @Override
    public void close() {
        // Closes the underlying helper first, then nulls every cached DAO so none outlives the
        // closed connection source and each getter fetches a fresh one next time.
        super.close();
        userDao = null;
        dealsFeedIntegerDao = null;
        streamsFeedIntegerDao = null;
        friendsIntegerDao = null;
        chatIntegerDao = null;
        notificationStackDao = null;
        simpleRuntimeUserDao = null;
    }
}
