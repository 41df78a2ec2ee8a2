package com.sysaro.flippy.app.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.interfaces.GroupInterface;
import com.sysaro.flippy.app.item.Group;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel requests: listing, searching, subscribing and unsubscribing. The user is read once in
 * the constructor, so every request sends the token stored at construction time.
 */
public class GroupCall {

    private Context context;
    private User user;

    public GroupCall(Context context) {
        this.context = context;
        user = new DataOperation(context).getUser();
    }

    /**
     * Loads one page of channels from a first-page URL or a "next" URL handed back earlier.
     */
    public void getGroups(String url, final GroupInterface groupInterface) {
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(getGroupsCallback(groupInterface));
    }

    /**
     * Sends the query as "search_text", which may be empty.
     */
    public void searchGroups(String url, String query, final GroupInterface groupInterface) {
        JsonObject load = new JsonObject();
        load.addProperty("search_text", query);

        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(load)
                .asJsonObject()
                .setCallback(getGroupsCallback(groupInterface));
    }

    /**
     * A "detail" body is passed on as a message. A "results" body gives the next URL, when there
     * is one, and then the channels of this page.
     */
    private FutureCallback<JsonObject> getGroupsCallback(final GroupInterface groupInterface) {
        return new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                groupInterface.onRequestEnded();

                if (e == null && result != null) {
                    if (result.has("detail")) {
                        String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                        groupInterface.onReceivedDetail(detail);
                    } else if (result.has("results")) {
                        if (!result.get("next").isJsonNull()) {
                            String next = JsonDataManipulation.getStringJsonData(result, "next");
                            groupInterface.onReceivedNextUrl(next);
                        }
                        List<Group> groups = new ArrayList<>();
                        JsonArray jsonArray = result.getAsJsonArray("results");
                        for (JsonElement element : jsonArray) {
                            groups.add(getGroup(element.getAsJsonObject()));
                        }
                        groupInterface.onReceivedGroups(groups);
                    }
                }

                if (e != null) {
                    String error = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                    groupInterface.onReceivedError(error);
                }
            }
        };
    }

    /**
     * Maps one channel object; isChoosen follows whether the user is subscribed.
     */
    public Group getGroup(JsonObject item) {
        String id = JsonDataManipulation.getStringJsonData(item, "id");
        String name = JsonDataManipulation.getStringJsonData(item, "name");
        String image = JsonDataManipulation.getStringJsonData(item, "image_url");
        boolean isSubscribed = JsonDataManipulation.getBooleanJsonData(item, "is_subscribed");

        return new Group(id, name, image, isSubscribed);
    }

    /**
     * Joins the channel, as SubscriptionService does. The reply is ignored.
     */
    public void setSubscribe(String groupId) {
        post(GlobalVariables.getChannels() + groupId + "/subscribe/");
    }

    /**
     * Leaves the channel. The reply is ignored.
     */
    public void setUnSubscribe(String groupId) {
        post(GlobalVariables.getChannels() + groupId + "/unsubscribe/");
    }

    private void post(String url) {
        JsonObject load = new JsonObject();
        load.addProperty("id", user.user_id);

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
