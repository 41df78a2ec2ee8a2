/*
 * Runs one background server task per intent on the IntentService worker thread, chosen by boolean
 * extras. It subscribes the user to a channel, caches the user's block list in preferences, or
 * reports the app version and sends a OneSignal country tag. Each intent reloads the user through
 * DataOperation, and every request sends that user's auth token in an "Authorization: Token …"
 * header. Ion completes requests asynchronously, so onHandleIntent returns before any response
 * arrives.
 */
package com.sysaro.flippy.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionService extends IntentService {
    /**
     * Reassigned from DataOperation at the start of each intent, so each task uses the user stored
     * at that moment.
     */
    User user;
    private DataOperation dataOperation;

    public SubscriptionService() {
        // IntentService uses this name for its worker thread.
        super(SubscriptionService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Context context = getApplicationContext();

        dataOperation = new DataOperation(context);
        user = dataOperation.getUser();

        // "isSubscribe" takes precedence over "isBlockedList"; when neither extra is set, the
        // version report and tag update run.
        boolean isSubscribe = intent.getBooleanExtra("isSubscribe", false);

        if (isSubscribe) {
            String channel = intent.getStringExtra("channel");
            setSubscribe(channel);
        } else {
            boolean isBlockList = intent.getBooleanExtra("isBlockedList", false);
            if (isBlockList) {
                getBlockList(context, user.user_auth);
            } else {
                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Crashlytics.logException(e);
                }
                String version = pInfo.versionName;
                // The reported value joins versionName and versionCode with a space; for example,
                // name 2.1 and code 14 give "2.1 14".
                String code = pInfo.versionCode + "";
                setUserAppVersion(version + " " + code, user.user_auth);
                setTag(context);
            }
        }
    }

    private void setTag(Context context) {
        JSONObject tags = new JSONObject();
        try {
            // The country short code is upper-cased before being sent as the "COUNTRY" tag; if put
            // fails, the empty tag object is still sent.
            tags.put("COUNTRY", Mics.getShortCode(context).toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OneSignal.sendTags(tags);
    }

    /**
     * Sends {"app_version": version} to the user base URL plus "save_app_version/"; the response
     * and any error are ignored.
     */
    private void setUserAppVersion(String version, String token) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app_version", version);
        Ion.with(getApplicationContext())
                .load(GlobalVariables.getBaseUserUrl().concat("save_app_version/"))
                .setHeader("Authorization", "Token " + token)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }

    /**
     * Sends {"id": user_id} to the channels URL followed by the channel id and "/subscribe/"; the
     * response and any error are ignored.
     */
    private void setSubscribe(String channelId) {

        JsonObject json = new JsonObject();
        json.addProperty("id", user.user_id);

        Ion.with(getApplicationContext())
                .load(GlobalVariables.getChannels() + channelId + "/subscribe/")
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }

    /**
     * Fetches the block list and stores it under "blocked" as one string. A failed request or a
     * response without "results" leaves the previous value in place.
     */
    private void getBlockList(final Context context, String token) {
        String url = GlobalVariables.getBaseUserUrl() + "block_list/";

        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + token)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        try {
                            if (e == null && result != null) {
                                if (result.has("results")) {
                                    JsonArray jsonArray = result.getAsJsonArray("results");
                                    int size = jsonArray.size();
                                    String list = "";
                                    for (int i = 0; i < size; i++) {
                                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                        // Each id is prefixed with "@", so ids 3 and 9 give
                                        // "@3@9". An empty results array stores "", and an entry
                                        // lacking "id" throws before the preference is written.
                                        list = list.concat("@") + jsonObject.get("id").getAsString();
                                    }
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("blocked", list).apply();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }
}
