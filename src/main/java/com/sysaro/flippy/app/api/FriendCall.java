/*
 * Sends people requests with Ion, each carrying an "Authorization: Token ..." header built from
 * the User loaded in the constructor, and hands parsed replies to a FriendsInterface or
 * GenericInterface. Listing and searching share one callback that reports a page's "next" URL
 * before its users, so a caller loads the following page by passing that URL back to getFriends or
 * searchFriends. Each reporting callback calls onRequestEnded first, then passes on a "detail"
 * message, the data, or a localized connection error when Ion fails. Follow, unfollow and invite
 * go through post, which drops the reply.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * People requests: friend lists, user search, one profile, follow, and invites. The user is read
 * once in the constructor, so every request sends the token stored at construction time.
 */
public class FriendCall {

    private Context context;
    /**
     * Besides the token, its user_id builds the follow and unfollow URLs.
     */
    private User user;

    public FriendCall(Context context) {
        this.context = context;
        user = new DataOperation(context).getUser();
    }

    /**
     * Loads one page of users from a first-page URL or a "next" URL handed back earlier.
     */
    public void getFriends(String url, final FriendsInterface friendsInterface) {
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(getFriendsCallback(friendsInterface));
    }

    /**
     * Sends the keyword as "search_text"; it goes again with every page.
     */
    public void searchFriends(String url, String keyword, final FriendsInterface friendsInterface) {
        JsonObject load = new JsonObject();
        load.addProperty("search_text", keyword);

        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(getFriendsCallback(friendsInterface));
    }

    /**
     * A "detail" body is passed on as a message. A "results" body gives the next URL, when there
     * is one, and then the users of this page.
     */
    private FutureCallback<JsonObject> getFriendsCallback(final FriendsInterface friendsInterface) {
        return new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                // Called first and on every completion, even when nothing follows: a null result
                // with no error, or a body with neither "detail" nor "results".
                friendsInterface.onRequestEnded();

                if (e == null && result != null) {
                    if (result.has("detail")) {
                        String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                        friendsInterface.onReceivedDetail(detail);
                    } else if (result.has("results")) {
                        // A "results" reply is expected to carry a "next" key; a JSON null there
                        // marks the last page, and then no next URL is reported.
                        if (!result.get("next").isJsonNull()) {
                            String next = JsonDataManipulation.getStringJsonData(result, "next");
                            // The next URL is handed over before the page's users, so the listener
                            // already has it when the items arrive.
                            friendsInterface.onReceivedNextUrl(next);
                        }
                        List<FriendItem> friendItems = new ArrayList<>();
                        JsonArray jsonArray = result.getAsJsonArray("results");
                        // Each element is read as an object and mapped by getFriend(JsonObject),
                        // keeping the server's order.
                        for (JsonElement element : jsonArray) {
                            friendItems.add(getFriend(element.getAsJsonObject()));
                        }
                        friendsInterface.onReceivedFriends(friendItems);
                    }
                }

                // Any exception from Ion, whether from the connection or from parsing, is shown as
                // the same connection error text.
                if (e != null) {
                    String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                    friendsInterface.onReceivedError(error);
                }
            }
        };
    }

    /**
     * Fetches one user by id, e.g. "42" gives the users URL followed by "42/".
     */
    public void getFriend(String userId, final FriendsInterface friendsInterface) {
        String url = GlobalVariables.getBaseUserUrl() + userId + "/";
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        friendsInterface.onRequestEnded();

                        if (e == null && result != null) {
                            if (result.has("detail")) {
                                String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                                friendsInterface.onReceivedDetail(detail);
                            } else {
                                // With no "detail" key, the whole body is taken as a single user
                                // object.
                                friendsInterface.onReceivedFriend(getFriend(result));
                            }
                        }

                        if (e != null) {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            friendsInterface.onReceivedError(error);
                        }
                    }
                });
    }

    /**
     * Maps one user object the way AuthCall does. The counts are parsed as numbers by the
     * screens, so a missing one reads "0".
     */
    public FriendItem getFriend(JsonObject item) {
        // AuthCall.getUser fills the shared fields; the three counters are then added as text, so
        // 12 points becomes "12".
        FriendItem friendItem = new AuthCall(context).getUser(item);
        friendItem.points = String.valueOf(JsonDataManipulation.getIntJsonData(item, "points"));
        friendItem.noOfFlips = String.valueOf(JsonDataManipulation.getIntJsonData(item, "num_of_flips"));
        friendItem.noOfFriends = String.valueOf(JsonDataManipulation.getIntJsonData(item, "num_of_friends"));
        return friendItem;
    }

    /**
     * Asks whether an invite card should be shown. The reply carries its title, message, image
     * ("" for none) and the number of invites left.
     */
    public void checkInvite(final GenericInterface genericInterface) {
        String url = GlobalVariables.getBaseUrl() + "check_invite/";
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        genericInterface.onRequestEnded();

                        if (e == null && result != null) {
                            if (result.has("detail")) {
                                String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                                genericInterface.onReceivedDetail(detail);
                            } else {
                                String title = JsonDataManipulation.getStringJsonData(result, "title");
                                String message = JsonDataManipulation.getStringJsonData(result, "message");
                                String image = JsonDataManipulation.getStringJsonData(result, "image");
                                // A missing or non-numeric "number_left" reads 0.
                                int numberLeft = JsonDataManipulation.getIntJsonData(result, "number_left");
                                // Announcement takes the message before the title.
                                genericInterface.onReceivedSuccess(new Announcement(message, title, image, numberLeft));
                            }
                        }

                        if (e != null) {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            genericInterface.onReceivedError(error);
                        }
                    }
                });
    }

    /**
     * Shares the deal with the selected friends. The ids go as one text, e.g. "3, 8", the way
     * SelectFriends sends them.
     */
    public void sendInviteToBuy(List<FriendItem> friendItems, String dealId, final GenericInterface genericInterface) {
        // List.toString joins each item's own text with ", " inside brackets, and the brackets are
        // removed: two items reading "3" and "8" give "3, 8", and an empty list gives "".
        String ids = friendItems.toString().replace("[", "").replace("]", "");
        JsonObject load = new JsonObject();
        load.addProperty("ids", ids);

        // The deal id sits between the deals feed URL and "share_deal/".
        String url = GlobalVariables.getDeals() + dealId + "/share_deal/";
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        genericInterface.onRequestEnded();

                        if (e == null && result != null) {
                            if (result.has("detail")) {
                                String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                                genericInterface.onReceivedDetail(detail);
                            } else {
                                // An empty Announcement signals success; the reply body is not
                                // read.
                                genericInterface.onReceivedSuccess(new Announcement());
                            }
                        }

                        if (e != null) {
                            String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            genericInterface.onReceivedError(error);
                        }
                    }
                });
    }

    /**
     * Follows the user with this id. The reply is ignored.
     */
    public void followUser(String id) {
        JsonObject load = new JsonObject();
        load.addProperty("user_id", id);
        // The follow URL is keyed by the signed-in user's id, and the user to follow goes in the
        // body; unFollowUser builds the same shape by hand.
        post(GlobalVariables.getUserFollow(user.user_id), load);
    }

    /**
     * Stops following the user with this id. The reply is ignored.
     */
    public void unFollowUser(String id) {
        JsonObject load = new JsonObject();
        load.addProperty("user_id", id);
        post(GlobalVariables.getBaseUserUrl() + user.user_id + "/unfollow/", load);
    }

    /**
     * Records that this contact was invited. The reply is ignored.
     */
    public void sendInvite(String name, String number) {
        JsonObject load = new JsonObject();
        load.addProperty("name", name);
        load.addProperty("phone_number", number);
        post(GlobalVariables.getBaseUserUrl() + "invite/", load);
    }

    /**
     * Posts the body with the stored token. The empty callback drops both the reply and any error,
     * so callers get no confirmation.
     */
    private void post(String url, JsonObject load) {
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }
}
