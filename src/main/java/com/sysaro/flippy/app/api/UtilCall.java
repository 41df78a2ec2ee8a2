/*
 * Sends user feedback as a JSON payload to a webhook URL kept in string resources. The payload is
 * tagged with the stored user's name and avatar and with a phone number from default shared
 * preferences. The reply is only logged.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class UtilCall {

    private User user;
    private Context context;

    public UtilCall(Context context) {
        this.context = context;
        this.user = new DataOperation(context).getUser();
    }

    /**
     * Posting feedbacks to slack using webhook
     */
    public void sendFeedBack(String feedback) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // With no number stored this is empty, so the username becomes just "ANDROID: ".
        String number = preferences.getString("number", "");

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("channel", "#feedbacks");
        jsonObject.addProperty("username", "ANDROID: " + number);
        jsonObject.addProperty("icon_url", user.avatar);
        // The text ends with a From line naming the user: feedback "Great app" arrives as that
        // text, a line break, then "From: " followed by the first and last names.
        jsonObject.addProperty("text", feedback + "\nFrom: " + user.first_name + " "
                + user.last_name);

        Ion.with(context)
                .load(context.getString(R.string.feedback_hook_url))
                .setBodyParameter("payload", jsonObject.toString())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.e("SLACK", e + " " + result);
                    }
                });
    }

}
