/*
 * Shows a paged list of suggested friends to a new user, follows or unfollows each one as its row
 * is toggled, and then hands off to the community Home screen. onCreate loads the first page
 * through getFriends. The scroll listener asks for later pages using the next URL kept in more,
 * and loadedPages stops the same URL from being fetched twice. Row toggles arrive as local
 * broadcasts, handled only between onResume and onPause, and they update both feed and
 * feedSelected. The next button sends one bulk follow request; skip, an empty first page and that
 * request's completion each end in startNextActivity.
 */
package com.sysaro.flippy.app.onboard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.community.OnboardBaseAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Lets new users follow suggested friends.
 */
public class SelectFriends extends Base {
    /*Static final*/
    private static final String TAG = "DEALS_FRIENDS";
    /**
     * SelectSocialGroup.ACTION holds the same action string, so the receiver registered by
     * whichever of the two screens is resumed handles these toggle broadcasts.
     */
    public static final String ACTION = "FLIPPY.CAMPUS";

    /*Widget*/
    private TextView textViewTitle, textViewMessage, textViewSkip;
    private Button buttonNext;
    private RecyclerView recyclerView;
    private MaterialProgressBar progressBar;
    private EditText editTextSearch;

    /*Obj*/
    private OnboardBaseAdapter communityBaseAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * feed is the adapter's backing list, so appending to it and notifying the adapter updates the
     * rows. feedSelected collects toggled users and is read by followAllUser.
     */
    private List<Object> feed, feedSelected;
    private Intent intent;
    private Context context;
    private User user;

    /*Variable*/
    private ArrayList<String> loadedPages;/*Page already loaded */
    /**
     * The next-page URL from the last response. An empty value means no further page is known, and
     * the scroll listener then does nothing.
     */
    private String more = "";

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so toggle broadcasts are only handled while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverHelper);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiverHelper, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widget fields are assigned only in setUpWidget and are used right below, so that
        // override must already have run when super.onCreate returns.
        super.onCreate(savedInstanceState);

        context = this;
        user = new DataOperation(context).getUser();
        intent = getIntent();

        getSupportActionBar().setTitle("");

        feed = new ArrayList<>();
        feedSelected = new ArrayList<>();
        loadedPages = new ArrayList<>();

        // The adapter is handed the same list object as feed, which is why getFriends only appends
        // to feed and then calls notifyDataSetChanged.
        communityBaseAdapter = new OnboardBaseAdapter(context, feed, false);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(communityBaseAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when the very last row is visible. For example, with 20 items, the
                // last visible position must be 19. It also needs a known next URL that has not
                // been requested yet.
                if (linearLayoutManager.findLastVisibleItemPosition() == feed.size() - 1 && !more.isEmpty() && !loadedPages.contains(more)) {
                    // The URL is marked before the request is sent, so more scroll-state changes
                    // during the network call do not start the same page again.
                    loadedPages.add(more);
                    Mics.showToast(context, "Loading more ...", false);
                    getFriends(more);
                }
            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for the search action consumes it. Here the query is only logged
                // and the keyboard hidden, and any other action is left to the default handling.
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        handled = true;
                        String query = v.getText().toString();
                        Log.e(TAG, query);
                        Mics.hideKeyboard(SelectFriends.this);
                        break;
                }
                return handled;
            }
        });

        textViewTitle.setText(getString(R.string.title_friends));
        textViewMessage.setText(getString(R.string.message_friends));
        textViewSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity();/*Start next Activity*/
            }
        });

        /*Get all Friends*/
        String url = GlobalVariables.getSuggestFriends(user.user_id);
        // First page of suggestions for the stored user. Later pages come through the scroll
        // listener.
        getFriends(url);

        /*Click*/
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every loaded user is added to the selection, not just the toggled ones. A user
                // who was already toggled appears in feedSelected twice.
                feedSelected.addAll(feed);
                followAllUser();
            }
        });

        /*App Tracking*/
        new AppTracking(SelectFriends.this).trackUsage(TAG, TAG, TAG, TAG);

    }

    /*Select or deselect a friend */
    private SignalReceiver receiverHelper = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Both flags default to false, and both are checked independently. A broadcast with
            // both set would follow and then unfollow the same row.
            boolean isSelect = intent.getBooleanExtra("IS_SELECTED", false);
            boolean isDeSelected = intent.getBooleanExtra("IS_DE_SELECTED", false);
            // A broadcast without a position falls back to row 0.
            int position = intent.getIntExtra("position", 0);
            if (isSelect) {
                // The cast holds because feed is only filled from FriendItem lists in getFriends.
                FriendItem friendItem = (FriendItem) feed.get(position);
                feedSelected.add(friendItem);
                friendItem.isFriend = true;
                communityBaseAdapter.notifyItemChanged(position);/*Refresh adapter*/
                /*Follow user */
                FriendCall friendCall = new FriendCall(context);
                // The follow is sent as soon as the row is selected, separately from the bulk
                // request in followAllUser.
                friendCall.followUser(friendItem.Id);
            }
            if (isDeSelected) {
                FriendItem friendItem = (FriendItem) feed.get(position);
                // List.remove(Object) drops only the first equal entry, so a user added twice
                // stays in the list once.
                feedSelected.remove(friendItem);
                friendItem.isFriend = false;
                communityBaseAdapter.notifyItemChanged(position);/*Refresh adapter*/
                /*Unfollow user */
                FriendCall friendCall = new FriendCall(context);
                friendCall.unFollowUser(friendItem.Id);
            }
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_friends;
    }

    @Override
    protected void setUpWidget() {
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        textViewSkip = (TextView) findViewById(R.id.textViewSkip);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }

    /*Get suggested friends*/
    private void getFriends(String url) {
        // Also records the first-page URL, which never passes through the scroll listener's
        // bookkeeping.
        loadedPages.add(url);
        progressBar.setVisibility(View.VISIBLE);
        FriendCall friendCall = new FriendCall(context);
        friendCall.getFriends(url, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> newFeedCollection) {
                // Pages are appended in arrival order and never cleared.
                feed.addAll(newFeedCollection);
                communityBaseAdapter.notifyDataSetChanged();
                // If the list is still empty after a response, there is nobody to suggest, so the
                // screen skips straight on.
                if (feed.isEmpty()) {/*Start next Activity*/
                    startNextActivity();
                }
            }

            @Override
            public void onReceivedFriend(FriendItem newFeed) {

            }

            @Override
            public void onReceivedError(String error) {
                Mics.showNotice(context, getString(R.string.app_name), error);
            }

            @Override
            public void onReceivedDetail(String message) {
                Mics.showNotice(context, getString(R.string.app_name), message);
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedNextUrl(String nextUrl) {
                // Overwritten on each response. The scroll listener reads it to request the
                // following page.
                more = nextUrl; /*Keep next*/
            }
        });
    }

    /*Follow all Users */
    private void followAllUser() {
        // List.toString joins each element's toString with ", " inside square brackets.
        String ids = feedSelected.toString();
        // With nothing selected, no request is made and the flow moves on.
        if (feedSelected.isEmpty() || ids.isEmpty()) {
            startNextActivity();/*Start next Activity*/
            return;
        }

        // For example, a list of two items whose toString values are a and b gives "[a, b]", which
        // becomes "a, b" and is sent as the ids property.
        ids = ids.replace("[", "").replace("]", "");
         /*Button disable*/
        buttonNext.setText(R.string.wait);
        // Disabling the button stops repeated taps from sending the bulk request again while it is
        // in flight.
        buttonNext.setEnabled(false);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("ids", ids);
        Log.e("FOLLOW", String.valueOf(jsonObject));
        String url = GlobalVariables.getFollowMultiple(user.user_id);
        // Posts the JSON body to the user's follow-multiple URL, with the stored auth token in the
        // Authorization header.
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The exception and result are not inspected, so the screen moves on
                        // whether the request succeeded or failed.
                        startNextActivity();/*Start next Activity*/
                    }
                });
    }

    /*Start Next Activity*/
    private void startNextActivity() {
        // Restores the button that followAllUser set to the waiting state.
        buttonNext.setText(R.string.follow_all_action);
        buttonNext.setEnabled(true);
        // Reuses the intent this activity was started with, so its extras are passed on to Home.
        intent.setClass(context, Home.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from Home does not return to
        // it.
        finish();
    }
}
