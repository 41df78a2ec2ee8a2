/*
 * Fetches the signed-in user's notifications from the server, reports them through a
 * NotificationInterface, and keeps the first page in local storage. The constructor loads the
 * stored user once, and every request sends that user's token in the Authorization header.
 * getNotifications parses each entry with getStack, getNotificationsUnread reports the unread
 * count, and setRead sends a local broadcast before it posts to the server. All requests are
 * asynchronous, so results arrive only through the interface callbacks.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.interfaces.NotificationInterface;
import com.sysaro.flippy.app.persistence.NotificationStack;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class NotificationCall {

    private User user;
    private Context context;

    public NotificationCall(Context context) {
        this.context = context;
        // Every request below builds its Authorization header from this user's user_auth value, as
        // "Token " followed by that value.
        this.user = new DataOperation(context).getUser();
    }


    /**
     * this method gets notifications from the requested url,
     * which may be the first page or the next page of data
     */
    public void getNotifications(final boolean isMore,
                                 String url, final NotificationInterface notificationInterface) {
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // This is called first on every completion, success or failure, so the
                        // caller can stop a loading indicator before any data or error callback
                        // arrives.
                        notificationInterface.onRequestEnded();
                        if ((e == null) && (result != null) && (result.has("results"))) {
                            // The next-page URL is reported before the list, so the caller already
                            // holds it when the notifications arrive; a JSON null next means this
                            // is the last page and no URL is reported.
                            if (!result.get("next").isJsonNull()) {
                                String nextPageUrl =
                                        JsonDataManipulation.getStringJsonData(result, "next");
                                notificationInterface.onReceivedNextUrl(nextPageUrl);
                            }
                            DataOperation dataOperation = new DataOperation(context);
                            // A first-page load (isMore false) clears stored notifications before
                            // saving the new ones, so storage holds only the latest first page;
                            // pages fetched with isMore true go to the caller but are never saved.
                            if (!isMore) {
                                dataOperation.delNotifications();
                            }
                            List<NotificationStack> notificationStacks = new ArrayList<>();
                            JsonArray jsonArray = result.getAsJsonArray("results");
                            for (JsonElement jsonElement : jsonArray) {
                                JsonObject jObject = jsonElement.getAsJsonObject();
                                NotificationStack notificationStack = getStack(jObject);
                                if (!isMore) {
                                    dataOperation.saveNotification(notificationStack);
                                }
                                notificationStacks.add(notificationStack);
                            }
                            notificationInterface.onReceivedNotifications(notificationStacks);
                        }
                        // Only a transport error reaches the caller as an error; a reply without a
                        // results key produces no callback beyond onRequestEnded.
                        if (e != null) {
                            String error = context.getResources()
                                    .getString(R.string.internet_connection_error_dialog_title);
                            notificationInterface.onReceivedError(error);
                        }
                    }
                });
    }

    /**
     * this method gets the number of unread notifications
     */
    public void getNotificationsUnread(final NotificationInterface notificationInterface) {
        String url = GlobalVariables.getBaseUrl() + "unread_notifications/";
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.e("NOTIFY", e + " " + result);
                        notificationInterface.onRequestEnded();
                        // A results key and a non-null count are both required before the count is
                        // read.
                        if ((e == null) && (result != null) && (result.has("results")) &&
                                (!result.get("count").isJsonNull())) {
                            int count = JsonDataManipulation.getIntJsonData(result, "count");
                            // Zero unread notifications produces no callback; a count of 3, for
                            // example, is passed on as the string "3" through onReceivedDetail.
                            if (count > 0) {
                                notificationInterface.onReceivedDetail(String.valueOf(count));
                            }
                        }
                    }
                });
    }

    /**
     * This method gets notification details and returns it as a Notification Stack
     *
     * @return NotificationStack
     */
    private NotificationStack getStack(JsonObject jsonObject) {
        String id = JsonDataManipulation.getStringJsonData(jsonObject, "id");
        String object_id = JsonDataManipulation.getStringJsonData(jsonObject, "object_id");
        String notify_message = JsonDataManipulation.getStringJsonData(jsonObject,
                "message");
        String notify_type = JsonDataManipulation.getStringJsonData(jsonObject,
                "notification_type");
        String deal_image = JsonDataManipulation.getStringJsonData(jsonObject,
                "deal_image");
        String time = JsonDataManipulation.getStringJsonData(jsonObject,
                "elapsed_time");
        boolean isRead = JsonDataManipulation.getBooleanJsonData(jsonObject,
                "read");

        // Sender fields come from the nested action_user object, while the other fields come from
        // the top level of the notification.
        JsonObject jActionUser = jsonObject.getAsJsonObject("action_user");
        String name =
                JsonDataManipulation.getStringJsonData(jActionUser, "full_name");
        String firstName =
                JsonDataManipulation.getStringJsonData(jActionUser, "first_name");
        String lastName =
                JsonDataManipulation.getStringJsonData(jActionUser, "last_name");
        String user_id = JsonDataManipulation.getStringJsonData(jActionUser, "id");
        String avatar =
                JsonDataManipulation.getStringJsonData(jActionUser, "avatar");

        // The image depends on the type: when the type equals DEAL in any letter case, such as
        // "deal", the deal image is used, otherwise the sender's avatar.
        return new NotificationStack(id, object_id, user_id, firstName,
                lastName, name, notify_message, (notify_type.equalsIgnoreCase("DEAL")) ?
                deal_image : avatar, time, notify_type, isRead);
    }

    /**
     * this method sets notification read
     */
    public void setRead(String id, int position) {
        // The broadcast with the list position goes out before the request, so the screen can mark
        // the item read without waiting for the server.
        Mics.sendBroadCast(context, position, "isRead");
        // For id 42 the URL is the notifications URL followed by 42/mark_read/.
        String url = GlobalVariables.getNotifications().concat(id + "/mark_read/");
        Ion.with(context)
                .load("POST", url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    // The server reply and any error are ignored, so a failed request still leaves
                    // the item marked read locally.
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                            /*Nothing*/
                    }
                });
    }

}
