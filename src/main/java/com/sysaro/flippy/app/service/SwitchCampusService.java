/*
 * Asks the server to move the stored user to another campus community, then reports the result as
 * a notification. Each intent reads either a community id or a private key from its extras and
 * posts both values to the switch endpoint, authenticated with the user's token. On success the
 * returned id and name are saved locally through DataOperation. The static context and user
 * fields, and the helper fields, are filled in by onHandleIntent before the request starts, and
 * the asynchronous callback reads them.
 */
package com.sysaro.flippy.app.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.notification.NotificationManagerUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class SwitchCampusService extends IntentService {

    private static Context context;
    private static User user;
    private DataOperation dataOperation;
    private static String errorTitle = "Sorry, try again";
    private static String errorMessage = "Your request to switch your campus failed";
    private NotificationManagerUtil notificationManagerUtil;

    public SwitchCampusService() {
        super(SwitchCampusService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        context = getApplicationContext();
        dataOperation = new DataOperation(context);
        user = dataOperation.getUser();
        notificationManagerUtil = new NotificationManagerUtil(context);

        String communityId = "";
        // The "privateKey" extra decides which value gets filled. The other keeps "", so the body
        // always carries both properties; for example, a private join sends new_community_id ""
        // together with the given private_key.
        boolean isPrivate = intent.getBooleanExtra("privateKey",false);
        String key = "";

        if(isPrivate){
            key = intent.getStringExtra("key");
        }else{
            communityId = intent.getStringExtra("communityId");
        }

        getNewCommunity(communityId, key);
    }

    private void getNewCommunity(String communityId, String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("new_community_id", communityId);
        jsonObject.addProperty("private_key", key);

        // The request is asynchronous, so getNewCommunity returns before the response arrives. The
        // callback relies on dataOperation and notificationManagerUtil already being set by
        // onHandleIntent.
        final String url = GlobalVariables.getBaseUserUrl() + "switch_campus/";
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                        // A response counts as success only when there is no exception and no
                        // "detail" key. Success needs a "results" object with "name" and "id"
                        // members. A body that carries "detail" gets the failure notice and
                        // returns early.
                        if(result != null && e == null && !result.has("detail")) {
                            JsonObject item = result.getAsJsonObject("results");
                            String name = item.get("name").getAsString();
                            String id = item.get("id").getAsString();

                            dataOperation.updateUserCommunity(id, name);
                            notificationManagerUtil.communitySwitch("Successfully done", "Your request to switch your campus has been successful", true);
                        }else if(result != null && result.has("detail")){
                            notificationManagerUtil.communitySwitch(errorTitle, errorMessage, false);
                            return;
                        }
                        // This is reached only when no "detail" body returned early. A request
                        // that failed with an exception gets the same failure notice.
                        if (e != null) {
                            notificationManagerUtil.communitySwitch(errorTitle, errorMessage, false);
                        }
                    }
                });

    }

}
