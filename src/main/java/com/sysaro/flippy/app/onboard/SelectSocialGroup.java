/*
 * Lists the social groups of the user's community in a two-column grid, subscribes or unsubscribes
 * each group as its tile is toggled, and then opens SelectFriends. onCreate loads the first page
 * with getGroups. The scroll listener fetches the next page a few items before the end, with
 * loadedPages blocking repeat URLs. Searches come from the IME search action or from typing three
 * or more characters; getSearchGroups replaces the grid contents with the results. Toggles arrive
 * as local broadcasts while the screen is resumed, and the subscribe or unsubscribe calls go out
 * immediately, so the next button only navigates.
 */
package com.sysaro.flippy.app.onboard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.community.OnboardBaseAdapter;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.GroupCall;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.interfaces.GroupInterface;
import com.sysaro.flippy.app.item.Group;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Lets new users subscribe to social groups of their community.
 */
public class SelectSocialGroup extends Base {
    /*Static final*/
    private static final String TAG = "DEALS_SOCIAL_GROUPS";
    /**
     * SelectFriends.ACTION holds the same action string. Only the receiver of the resumed screen
     * is registered at a time.
     */
    public static final String ACTION = "FLIPPY.CAMPUS";

    /*Widget*/
    private TextView textViewTitle, textViewMessage;
    private Button buttonNext;
    private RecyclerView recyclerView;
    private MaterialProgressBar progressBar;
    private EditText editTextSearch;

    /*Obj*/
    private OnboardBaseAdapter communityBaseAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Backing list shared with the adapter. Paging appends to it, while a new search clears and
     * refills it.
     */
    private List<Object> feed;
    private Intent intent;
    private Context context;
    private User user;

    /*Variable*/
    private ArrayList<String> loadedPages;/*Page already loaded */
    /**
     * The next-page URL from the latest response, from either the group listing or a search. An
     * empty value stops paging.
     */
    private String more = "";

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so toggles are only processed while this
        // screen is visible.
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
        // The widgets used below are assigned only in setUpWidget, which must have run by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        context = this;
        user = new DataOperation(context).getUser();
        intent = getIntent();

        getSupportActionBar().setTitle("");

        feed = new ArrayList<>();
        loadedPages = new ArrayList<>();

        communityBaseAdapter = new OnboardBaseAdapter(context, feed, false);
        recyclerView.setHasFixedSize(true);
        // A two-column vertical grid that is not reversed. Each row holds two group tiles.
        gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(communityBaseAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starts loading before the end is reached. For example, with 20 groups the
                // threshold is 15, so a visible position of 15 or more triggers the next page.
                int threshold = feed.size() - 5;
                // The emptiness check matters because with no items the threshold is negative, and
                // any visible position of -1 or more would pass.
                if (gridLayoutManager.findLastVisibleItemPosition() >= threshold && !feed.isEmpty() && !more.isEmpty() && !loadedPages.contains(more)) {
                    // The URL is marked before the request, so later scroll-state changes cannot
                    // send it again while it is pending.
                    loadedPages.add(more);
                    Toast.makeText(context, R.string.load_more, Toast.LENGTH_SHORT).show();
                    // The stored next URL is always loaded through getGroups, even when it came
                    // from a search response.
                    getGroups(more);
                }
            }

        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        handled = true;
                        String query = v.getText().toString();
                        Log.e(TAG, query);
                        Mics.hideKeyboard(SelectSocialGroup.this);
                        // An empty query is ignored. The action is still reported as handled and
                        // the keyboard is hidden.
                        if (!query.isEmpty()) {/*Search for channel*/
                            // more is pointed at the search URL. Because getSearchGroups adds that
                            // URL to loadedPages, the scroll listener skips it until a response
                            // stores a different next URL.
                            more = GlobalVariables.getBaseUrl().concat("channel_search/");
                            getSearchGroups(more, query, true);
                        }
                        break;
                }
                return handled;
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String querys = String.valueOf(s);
                // Searches once the text has three or more characters, and again on each later
                // change. Shorter text leaves the grid as it is.
                if (querys.length() > 2) {/*Search for channel*/
                    String searchUrl = GlobalVariables.getBaseUrl().concat("channel_search/");
                    // Unlike the IME action, this path leaves more unchanged until the search
                    // response supplies a next URL.
                    getSearchGroups(searchUrl, querys, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // First page of the community's social channels, built from the stored community id.
        String url = GlobalVariables.getCommunity().concat(user.community_id).concat("/social_channels_paginated/");
        getGroups(url);

        textViewTitle.setText(getString(R.string.title_social));
        textViewMessage.setText(getString(R.string.message_social));
        editTextSearch.setHint("Search campus group");

        /*Click*/
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subscriptions were already sent as tiles were toggled, so this only moves on.
                startNextActivity();
            }
        });

        /*App Tracking*/
        new AppTracking(SelectSocialGroup.this).trackUsage(TAG, TAG, TAG, TAG);
    }

    /*Select or unselect a group */
    private SignalReceiver receiverHelper = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // The two flags are read independently. A broadcast carrying both would subscribe and
            // then unsubscribe the same group.
            boolean isSelected = intent.getBooleanExtra("IS_SELECTED", false);
            boolean isUnselected = intent.getBooleanExtra("IS_UNSELECTED", false);
            if (isSelected) {
                // A missing position defaults to row 0. The cast relies on feed holding only Group
                // items from getGroups and getSearchGroups.
                int position = intent.getIntExtra("position", 0);
                Group group = (Group) feed.get(position);
                group.isChoosen = true;
                communityBaseAdapter.notifyItemChanged(position);/*Refresh adapter*/
                /*Subscribe to Channels */
                GroupCall groupCall = new GroupCall(context);
                // Subscribes at once, without waiting for the next button.
                groupCall.setSubscribe(group.id);
            }
            if (isUnselected) {
                int position = intent.getIntExtra("position", 0);
                Group group = (Group) feed.get(position);
                group.isChoosen = false;
                communityBaseAdapter.notifyItemChanged(position);/*Refresh adapter*/
                /*Unsubscribe from Channels */
                GroupCall groupCall = new GroupCall(context);
                // The unsubscribe is likewise sent immediately, and its result is not checked
                // here.
                groupCall.setUnSubscribe(group.id);
            }
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_choose_group;
    }

    @Override
    protected void setUpWidget() {
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }


    /*Start Next Activity*/
    private void startNextActivity() {
        // Reuses the incoming intent, so its extras reach SelectFriends, and finish removes this
        // screen from the back stack.
        intent.setClass(context, SelectFriends.class);
        startActivity(intent);
        finish();
    }

    /*Get social groups*/
    private void getGroups(String url) {
        // Records the URL even for the first page, which the scroll listener never marks.
        loadedPages.add(url);
        progressBar.setVisibility(View.VISIBLE);
        GroupCall groupCall = new GroupCall(context);
        groupCall.getGroups(url, new GroupInterface() {
            @Override
            public void onReceivedGroups(List<Group> newFeedCollection) {
                // Results are appended, keeping earlier pages and any previous search results in
                // place.
                feed.addAll(newFeedCollection);
                communityBaseAdapter.notifyDataSetChanged();
                // An empty list after a response means the community has no groups, so the screen
                // skips ahead to SelectFriends.
                if (feed.isEmpty()) {/*Start next Activity*/
                    startNextActivity();
                }
            }

            @Override
            public void onReceivedGroup(Group newFeed) {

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
            public void onReceivedNextUrl(String nextUrl) {
                // Stored for the scroll listener to load the following page.
                more = nextUrl; /*Keep next*/
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /*Get Searched Groups*/
    private void getSearchGroups(final String url, String query, final boolean isNew) {
        // Marks the search URL as loaded. The query is passed separately, so the same URL stands
        // for every query.
        loadedPages.add(url);
        progressBar.setVisibility(View.VISIBLE);
        GroupCall groupCall = new GroupCall(context);
        groupCall.searchGroups(url, query, new GroupInterface() {
            @Override
            public void onReceivedGroups(List<Group> newFeedCollection) {
                // A new search empties the grid before adding results, so only the latest search's
                // hits are shown. Since both search paths pass true, results always replace the
                // list.
                if (isNew) {/*New*/
                    feed.clear();/*Clean up*/
                }
                feed.addAll(newFeedCollection);
                communityBaseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReceivedGroup(Group newFeed) {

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
            public void onReceivedNextUrl(String nextUrl) {
                // Becomes the next page to load on scroll, which then goes through getGroups.
                more = nextUrl; /*Keep next*/
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
