/*
 * Wraps the app's local OrmLite database in plain read, write and delete calls for the signed-in
 * user, deals, notifications, chat friends and chat messages. Each method fetches the DAO it needs
 * from the shared DatabaseHelper, stores it in a static field, and runs one query or update on it.
 * An SQLException is caught and logged rather than thrown, so callers get a fallback value
 * instead: null, an empty list, an empty string, zero or false. Several user methods first read
 * the stored user through getUser and then write that object back, so they act on the first row of
 * the user table.
 */
package com.sysaro.flippy.app.persistence.util;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.persistence.Chat;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.Friends;
import com.sysaro.flippy.app.persistence.NotificationStack;
import com.sysaro.flippy.app.persistence.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataOperation {

    /**
     * Static, so every DataOperation instance shares these references; each method reassigns the
     * one it uses from databaseHelper right before touching it, so no method depends on another
     * having run first.
     */
    private static Dao<User, Integer> userIntegerDao;
    private static Dao<DealsFeed, Integer> dealsFeedIntegerDao;
    private static Dao<Friends, Integer> friendsIntegerDao;
    private static Dao<Chat, Integer> chatIntegerDao;
    private static Dao<NotificationStack, Integer> notificationStackIntegerDao;
 	private DatabaseHelper databaseHelper;
    public DataOperation(Context context) {

        // OrmLite's OpenHelperManager hands back a shared DatabaseHelper for the context, so all
        // instances of this class work against the same open database.
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    //manage deals operation

    /**
     * to save the deal in database
     * @param dealsFeed
     */
    public void saveDeals(DealsFeed dealsFeed){
        try {
            dealsFeedIntegerDao = databaseHelper.getDealsFeedIntegerDao();
            // createOrUpdate inserts when no row has this entity's id and updates that row
            // otherwise; refresh then reloads the object from its row so it holds any values the
            // database set.
            dealsFeedIntegerDao.createOrUpdate(dealsFeed);
            dealsFeedIntegerDao.refresh(dealsFeed);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
    }

    /**
     * to save notification of new updates
     * @param notificationStack
     */
    public void saveNotification(NotificationStack notificationStack){
        try {
            notificationStackIntegerDao = databaseHelper.getNotificationStackDao();
            // Same create-or-update-then-refresh sequence as saveDeals, applied to the
            // notification table.
            notificationStackIntegerDao.createOrUpdate(notificationStack);
            notificationStackIntegerDao.refresh(notificationStack);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
    }


    /**
     * method to save the chat
     * @param id
     * @param message
     * @param image
     * @param image_thumb
     * @param is_delivered
     * @param is_me
     */
    public void saveChat(String id, String message, String image, String image_thumb, boolean is_delivered, boolean is_me){
        long time ;
        try {
            chatIntegerDao = databaseHelper.getChatIntegerDao();
            // Wall-clock milliseconds at save time; getChats sorts on this time column ascending,
            // so messages come back in the order they were stored.
            time = Calendar.getInstance().getTimeInMillis();
            Chat chat = new Chat(id, message, image, image_thumb, is_delivered, is_me, time);
            // create always inserts a new row, unlike the createOrUpdate used for deals and
            // friends, so saving the same message twice stores it twice.
            chatIntegerDao.create(chat);
        } catch (SQLException e) {
            Log.e("Saving chat ", e.toString());
        }
    }

    /**
     * to save a friend
     * @param user_id
     * @param first_name
     * @param last_name
     * @param avatar
     * @param avatar_thumb
     */
    public void saveFriend(String user_id, String first_name, String last_name, String avatar, String avatar_thumb){
        long time ;
        try {
            friendsIntegerDao = databaseHelper.getFriendsIntegerDao();
            // The save time goes onto the friend; getFriends sorts on it descending, so the most
            // recently saved friend comes first.
            time = Calendar.getInstance().getTimeInMillis();
            Friends friends = new Friends(user_id, first_name, last_name, avatar, avatar_thumb, time);
            // createOrUpdate matches on the entity's id field, then refresh re-reads the stored
            // row into this object.
            friendsIntegerDao.createOrUpdate(friends);
            friendsIntegerDao.refresh(friends);
        } catch (SQLException e) {
            Log.e("Saving Friend ", e.toString());
        }
    }

    /**
     * to save user information
     * @param user_id
     * @param user_auth
     * @param user_email
     * @param first_name
     * @param last_name
     * @param avatar
     * @param avatar_thumb
     * @param gender
     */
    public User saveUser( String user_id, String user_auth,  String user_email, String  first_name, String last_name, String  avatar, String avatar_thumb,
                                String  gender, String date_of_birth){
        // Returned as null when getUserDao fails before the object is built; once built, the
        // object is returned even if the insert or refresh fails.
        User user = null;
        try {
            userIntegerDao = databaseHelper.getUserDao();
            user = new User( user_id , user_auth, user_email, first_name, last_name, avatar, avatar_thumb, gender, date_of_birth);
            // createIfNotExists inserts only when no row has this object's id; if one does, that
            // row is left unchanged and refresh then loads its stored values into this object.
            userIntegerDao.createIfNotExists(user);
            userIntegerDao.refresh(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }

    /**
     * to save user information
     * @param user_id
     * @param user_auth
     * @param user_email
     * @param first_name
     * @param last_name
     * @param avatar
     * @param avatar_thumb
     * @param gender
     */
    public User saveUser( String user_id, String user_auth,  String user_email, String  first_name, String last_name, String  avatar, String avatar_thumb,
                          String  gender, String date_of_birth,  String community_id){
        // Same flow as the nine-argument saveUser, with the community id also handed to the User
        // constructor.
        User user = null;
        try {
            userIntegerDao = databaseHelper.getUserDao();
            user = new User( user_id , user_auth, user_email, first_name, last_name, avatar, avatar_thumb, gender, date_of_birth, community_id);
            userIntegerDao.createIfNotExists(user);
            userIntegerDao.refresh(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }

    /**
     * to update the user information
     * @param user_email
     * @param first_name
     * @param last_name
     * @param gender
     * @param avatar
     * @param avatar_thumb
     * @return
     */
    public User updateUser( String user_email, String  first_name, String last_name,  String  gender,String date_of_birth,
                                 String avatar, String avatar_thumb
                                 ){

        // Works on the first stored user row returned by getUser; the fields below are overwritten
        // on that object and the whole row is written back with update.
        User user = getUser();

        // Strips a query string from both image URLs when the avatar has one, e.g. "pic.jpg?v=3"
        // becomes "pic.jpg"; the thumbnail is split only when the avatar contains '?', and a
        // thumbnail without '?' comes back unchanged from split.
        if (avatar.contains("?")){
            avatar = avatar.split("\\?")[0];
            avatar_thumb = avatar_thumb.split("\\?")[0];
        }

        try {
            userIntegerDao = databaseHelper.getUserDao();
            user.user_email = user_email;
            user.first_name = first_name;
            user.last_name = last_name;
            user.gender = gender;
            user.date_of_birth = date_of_birth;
            user.avatar = avatar;
            user.avatar_thumb = avatar_thumb;
            // update writes every field of this object to the row with its id; refresh then
            // re-reads that row.
            userIntegerDao.update(user);
            userIntegerDao.refresh(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }

    /**
     * to update the user first name and last name
     * @param first_name
     * @param last_name
     * @return
     */
    public User updateUser( String  first_name, String last_name){

        // Changes only the two name fields; every other stored value passes through unchanged
        // because the whole row read by getUser is written back.
        User user = getUser();

        try {
            userIntegerDao = databaseHelper.getUserDao();

            user.first_name = first_name;
            user.last_name = last_name;
            userIntegerDao.update(user);
            userIntegerDao.refresh(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }


    /**
     * to update the user information
     * @param user_email
     * @param first_name
     * @param last_name
     * @param gender
     * @param avatar
     * @param avatar_thumb
     * @return
     */
    public User updateUser(String user_email, String  first_name, String last_name,  String  gender,String date_of_birth,
                                String avatar, String avatar_thumb, String communityId, String communityName
    ){

        User user = getUser();

        // Same query-string stripping as the seven-argument updateUser.
        if (avatar.contains("?")){
            avatar = avatar.split("\\?")[0];
            avatar_thumb = avatar_thumb.split("\\?")[0];
        }

        try {
            userIntegerDao = databaseHelper.getUserDao();
            user.user_email = user_email;
            user.first_name = first_name;
            user.last_name = last_name;
            user.gender = gender;
            user.date_of_birth = date_of_birth;
            user.avatar = avatar;
            user.avatar_thumb = avatar_thumb;
            // This overload also sets both community fields, which the seven-argument form leaves
            // as stored.
            user.community_id = communityId;
            user.community_name = communityName;
            userIntegerDao.update(user);
            userIntegerDao.refresh(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }


    /**
     * to save the user community
     * @param community
     * @return
     */
    public User updateUserCommunity(String community){
        User user = null;
        try {
            userIntegerDao = databaseHelper.getUserDao();
            // getUser runs after the DAO lookup, so a failed lookup leaves user null and that null
            // is returned.
            user = getUser();
            user.community_id = community;
            // Unlike the profile updates, no refresh follows, so the returned object holds exactly
            // the values set here.
            userIntegerDao.update(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }


    /**
     * to save the user community
     * @param communityId
     * @return
     */
    public User updateUserCommunity(String communityId, String communityName){
        User user = null;
        try {
            userIntegerDao = databaseHelper.getUserDao();
            user = getUser();
            user.community_name = communityName;
            user.community_id = communityId;
            userIntegerDao.update(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }

    /**
     * to update avatar
     * @param avatar
     * @return
     */
    public User updateAvatar(String avatar){
        User user = null;
        try {
            userIntegerDao = databaseHelper.getUserDao();
            user = getUser();
            // Stores the avatar string as given; the query-string stripping done in updateUser is
            // not applied here.
            user.avatar = avatar;
            userIntegerDao.update(user);
        } catch (SQLException e) {
            Log.e("Saving to database ", e.toString());
        }
        return  user;
    }

    /**
     * get currently logged in user
     * @return
     */
    public User getUser(){
        User currentUser = null;
        try {
            userIntegerDao = databaseHelper.getUserDao();
            // queryForFirst returns the first row of the user table, or null when the table is
            // empty; that row is what every user update in this class reads and writes.
            currentUser = userIntegerDao.queryBuilder().queryForFirst();
        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return currentUser;
    }

    /**
     * to get all deals
     * @return
     */
    public List<DealsFeed> getDeals(){
        // Starts as an empty list so a failed query returns an empty list rather than null.
        List<DealsFeed> dealsFeeds = new ArrayList<>();
        try {
            dealsFeedIntegerDao = databaseHelper.getDealsFeedIntegerDao();
           dealsFeeds =  dealsFeedIntegerDao.queryForAll();
        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return dealsFeeds;
    }

    /**
     * to retrieve notifications
     * @return
     */
    public List<NotificationStack> getNotification(){
        List<NotificationStack> notificationStacks = new ArrayList<>();
        try {
            notificationStackIntegerDao = databaseHelper.getNotificationStackDao();
            notificationStacks =  notificationStackIntegerDao.queryForAll();
        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return notificationStacks;
    }

    /**
     * to delete all notifications
     */
    public void delNotifications(){
        try {
            notificationStackIntegerDao = databaseHelper.getNotificationStackDao();
            // Loads every notification and deletes that collection, which empties the table; an
            // empty table yields an empty collection to delete.
            List<NotificationStack> notificationStacks =  notificationStackIntegerDao.queryForAll();
            notificationStackIntegerDao.delete(notificationStacks);
        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
    }

    /**
     * to get the id of only user in database
     * @return
     */
    public String getUserId(){
        Dao<User, Integer> userDao;
        // Returned as an empty string when there is no user row or the query fails.
        String currentUserId = "";
        List<User> userList;
        try {
            userDao = databaseHelper.getUserDao();
            // Reads all user rows and takes the first; any further rows are ignored.
            userList = userDao.queryForAll();
            if (!userList.isEmpty()){
                currentUserId = userList.get(0).user_id;
            }

        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return currentUserId;
    }

    /**
     * to delete all users from database
     */
    public void deleteUsers(){
        Dao<User, Integer> userDao;
        List<User> userList;
        try {
            userDao = databaseHelper.getUserDao();
            userList = userDao.queryForAll();
            // Skips the delete call when the table is already empty.
            if (!userList.isEmpty()){
                userDao.delete(userList);
            }
        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
    }

    /**
     * to get the friend
     * @param id
     * @return
     */
    public Friends getFriend(String id){
        Friends friend = null;
        try {
            friendsIntegerDao = databaseHelper.getFriendsIntegerDao();
            QueryBuilder<Friends, Integer> queryBuilder =
                    friendsIntegerDao.queryBuilder();
            // Matches on the user_id column, not the numeric id; queryForFirst returns null when
            // no friend has that user_id.
            queryBuilder.where().eq("user_id", id);
            friend = queryBuilder.queryForFirst();

        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return friend;
    }

    /**
     * to get all chats
     * @param receiver_id
     * @return
     */
    public List<Chat> getChats( String receiver_id){
        List<Chat> chats = new ArrayList<>();

        try {
            chatIntegerDao = databaseHelper.getChatIntegerDao();
            QueryBuilder<Chat, Integer> queryBuilderOther =
                    chatIntegerDao.queryBuilder();

            // Filters on the user_id column and sorts by time ascending, oldest message first.
            queryBuilderOther.where().eq("user_id", receiver_id);
            queryBuilderOther.orderBy("time", true);
            chats.addAll(queryBuilderOther.query());

        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return chats;
    }

    /**
     * to get the number of chat in database
     * @param id
     * @return
     */
    public int getChatsCount( String id){
        int number = 0;
        try {
            chatIntegerDao = databaseHelper.getChatIntegerDao();
            QueryBuilder<Chat, Integer> countQueryBuilder =
                    chatIntegerDao.queryBuilder();
            countQueryBuilder.where().eq("user_id", id);
            // countOf returns a long, which is narrowed to int by parsing its decimal text; a
            // count outside the int range makes parseInt throw NumberFormatException.
            number = Integer.parseInt(String.valueOf(countQueryBuilder.countOf()));

        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return number;
    }

    /**
     * to get all the chat friends
     * @return
     */
    public List<Friends> getFriends(){
        List<Friends> friends = new ArrayList<>();
        try {
            friendsIntegerDao = databaseHelper.getFriendsIntegerDao();
            QueryBuilder<Friends, Integer> queryBuilder =
                    friendsIntegerDao.queryBuilder();
            // Descending time order puts the newest save first.
            queryBuilder.orderBy("time", false);
            friends.addAll(queryBuilder.query());

        } catch (SQLException e) {
            Log.e("Error form db", e.toString());
        }
        return friends;
    }

    /**
     * to delete a friend
     * @param id
     */
    public void deleteFriend(String id){
        try {
            friendsIntegerDao = databaseHelper.getFriendsIntegerDao();
            DeleteBuilder<Friends, Integer> deleteBuilder = friendsIntegerDao.deleteBuilder();
            // Removes every friend row whose user_id equals id; zero matches is not an error.
            deleteBuilder.where().eq("user_id", id);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * to delete messages from database
     * @param id
     */
    public boolean deleteMessages(String id){
        // Becomes true once the delete statement runs without SQLException, even when no rows
        // matched.
        boolean isSuccess = false;
        try {
            chatIntegerDao = databaseHelper.getChatIntegerDao();
            DeleteBuilder<Chat, Integer> deleteBuilder = chatIntegerDao.deleteBuilder();
            deleteBuilder.where().eq("user_id", id);
            deleteBuilder.delete();
            isSuccess = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * to delete the chat buddies
     */
    public void deleteChatBuddies(){
        try {
            friendsIntegerDao = databaseHelper.getFriendsIntegerDao();
            DeleteBuilder<Friends, Integer> deleteBuilder = friendsIntegerDao.deleteBuilder();
            // A DeleteBuilder with no where clause deletes every row of the friends table.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * to delete the deals from the database
     */
    public void deleteDeals(){
        try {
            dealsFeedIntegerDao = databaseHelper.getDealsFeedIntegerDao();
            DeleteBuilder<DealsFeed, Integer> deleteBuilder = dealsFeedIntegerDao.deleteBuilder();
            // No where clause, so every deal row is removed.
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //get the user auth token
    public String getToken(){
        // Falls back to GlobalVariables.getDefaultToken() when no user is stored or the stored
        // user_auth is null or empty; a user whose user_auth is "abc" yields "abc".
        String token = GlobalVariables.getDefaultToken();
        User user = getUser();
        if (user != null) {
            if (user.user_auth != null && !user.user_auth.equalsIgnoreCase(""))
                token = user.user_auth;
        }
        return token;
    }
}
