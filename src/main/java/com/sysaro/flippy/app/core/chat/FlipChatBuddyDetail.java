/*
 * Shows the profile of another chat member whose id, names and avatar arrive as intent extras.
 * onCreate fills the action bar title, the name and a message count read from local data through
 * DataOperation, and loads the avatar with Glide. Tapping a real avatar reuses the incoming intent
 * to open ImagePreview. The campus name arrives later, from an Ion GET to the user endpoint sent
 * with the stored token, and is written into textViewCampus when the JSON reply comes back.
 */
package com.sysaro.flippy.app.core.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.mics.ImagePreview;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class FlipChatBuddyDetail extends Base {

    private static final String TAG = "DEALS_CHAT_DETAIL";
    private Intent intent;
    private User user;
    private ActionBar actionBar;
    private ImageView imageViewProfile;
    private DataOperation dataOperation;
    private TextView textViewName, textViewChatNumber, textViewCampus;
    private String otherUserId, otherUserFullName, otherUserFirstName, avatar, otherUserLastName;
    private Context context;
    private AppTracking appTracking;
    private String userFirstName, userLastName, userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept as a field because the avatar click handler retargets this same Intent object, so
        // the extras this screen was launched with travel on to ImagePreview.
        intent = getIntent();
        dataOperation = new DataOperation(this);
        user = dataOperation.getUser();
        userFirstName = user.first_name;
        userLastName = user.last_name;
        userEmail = user.user_email;
        context = this;
        appTracking = new AppTracking(this);

        // Get intent data
        otherUserId = intent.getStringExtra("memberId");
        otherUserFirstName = intent.getStringExtra("memberFirstName");
        otherUserLastName = intent.getStringExtra("memberLastName");
        otherUserFullName = intent.getStringExtra("memberFullName");
        avatar = intent.getStringExtra("avatar");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(otherUserFirstName);

        // The widget fields are read right after super.onCreate, so they must already be bound by
        // then.
        textViewName.setText(otherUserFullName);

        // Number of chats stored locally with this member; formatItem turns it into the label text
        // built from that count and the word "Message".
        int chatCount = dataOperation.getChatsCount(otherUserId);
        String message = Mics.formatItem(chatCount, "Message");

        textViewChatNumber.setText(message);


        // An empty avatar becomes the "No image" marker, and Glide is asked to load that string;
        // the click handler tests for the same marker, so both strings must change together.
        if (avatar.isEmpty()) avatar = "No image";
        Glide.with(this).load(avatar).into(imageViewProfile);

        imageViewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a real avatar URL opens the preview; the marker makes the tap do nothing.
                if (!avatar.equalsIgnoreCase("No image")) {
                    intent.setClass(context, ImagePreview.class);
                    intent.putExtra("avatar", avatar);
                    intent.putExtra("imageName", otherUserFirstName);
                    startActivity(intent);
                }
            }
        });

        // The request is asynchronous, so the campus text keeps its layout value until the
        // callback below sets it.
        getUserSchool(otherUserId);

        appTracking.trackUsage(TAG, TAG, TAG, TAG);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_chat_buddy_profile;
    }

    @Override
    protected void setUpWidget() {
        imageViewProfile = (ImageView) findViewById(R.id.imageViewProfile);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewChatNumber = (TextView) findViewById(R.id.textViewChatNumber);
        textViewCampus = (TextView) findViewById(R.id.textViewCampus);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds an ACTION_SEND chooser whose stream and data are the path parsed as a URI, with text
     * made of the user's first name plus the app link; a null or empty path only shows a toast.
     */
    private void shareImage(String path) {
        if (path == null || path.isEmpty()) {
            Mics.showToast(context, "Sharing failed", true);
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri photoUri = Uri.parse(path);

        shareIntent.setData(photoUri);
        shareIntent.setType("image/png");

        String message = userFirstName + "\nDownload Flippy Campus " + Mics.getAppLink();

        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        startActivity(Intent.createChooser(shareIntent, "Share Via"));
    }

    private void getUserSchool(String id) {

        // The member id is appended as a path segment with a trailing slash, so id "42" requests
        // the base user URL followed by "42/".
        String url = GlobalVariables.getBaseUserUrl() + id + "/";

        Builders.Any.B ionObject = Ion.with(context)
                .load(url);

        // The endpoint expects the stored token in the "Token <value>" form of the Authorization
        // header.
        ionObject.setHeader("Authorization", "Token " + dataOperation.getToken());


        ionObject.asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request or a null result is dropped silently: no toast and no
                        // retry.
                        if (result != null && e == null) {
                            // A reply carrying a "detail" key is treated as a not-found answer;
                            // any other reply must contain community_name.
                            if (result.has("detail")) {
                                String message = "Sorry, Flippy Campus was not able to locate the requested user";
                                Mics.showToast(context, message, true);
                            } else {
                                String community_name = result.get("community_name").getAsString();
                                textViewCampus.setText(community_name);
                            }
                        }
                    }
                });
    }

}
