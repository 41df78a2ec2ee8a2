/*
 * Shows the hall and hostel groups of the user's community in a two-column grid, lets the user
 * subscribe to or unsubscribe from each one, and then moves on to ChooseDepartment. The first page
 * is fetched in onCreate through getResidence. Later pages load on scroll from the next URL kept
 * in more, with loadedPages guarding against repeats. Search text replaces the grid through
 * getSearchGroups. Selection broadcasts are handled by receiverHelper only while the screen is
 * resumed.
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

public class ChooseResidence extends Base {

    /**
     * Serves as the log tag and as all four usage-tracking labels.
     */
    private static final String TAG = "DEALS_RESIDENCE";
    /**
     * Broadcast action the receiver listens for. A broadcast also needs IS_SELECTED or
     * IS_UNSELECTED and a position to change anything.
     */
    public static final String ACTION = "FLIPPY.CAMPUS";
    private TextView textViewTitle;
    private Button buttonNext;
    /**
     * Next-page URL from the latest response. Scroll loading stays off while it is empty.
     */
    private String more = "";
    /**
     * Shared with the adapter by reference, so every change is followed by a notify call.
     */
    private List<Object> feed;
    private GridLayoutManager gridLayoutManager;
    private OnboardBaseAdapter communityBaseAdapter;
    private Context context;
    private RecyclerView recyclerView;
    private MaterialProgressBar progressBar;
    private User user;
    private Intent intent;
    /**
     * URLs already requested, checked before each scroll-triggered load.
     */
    private ArrayList<String> loadedPages;
    private EditText editTextSearch;

    /**
     * Flips the chosen state of the group at position, redraws that item, and subscribes or
     * unsubscribes by the group's id. The position defaults to 0 and must index the current feed,
     * whose items are cast to Group. If both flags are set, both branches run, subscribe first.
     */
    private SignalReceiver receiverHelper = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            boolean isSelected = intent.getBooleanExtra("IS_SELECTED", false);
            boolean isUnselected = intent.getBooleanExtra("IS_UNSELECTED", false);

            if (isSelected) {
                int position = intent.getIntExtra("position", 0);
                Group group = (Group) feed.get(position);
                group.isChoosen = true;
                communityBaseAdapter.notifyItemChanged(position);

                GroupCall groupCall = new GroupCall(context);
                groupCall.setSubscribe(group.id);

            }

            if (isUnselected) {
                int position = intent.getIntExtra("position", 0);
                Group group = (Group) feed.get(position);
                group.isChoosen = false;
                communityBaseAdapter.notifyItemChanged(position);

                GroupCall groupCall = new GroupCall(context);
                groupCall.setUnSubscribe(group.id);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so broadcasts sent while paused are missed.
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
        super.onCreate(savedInstanceState);

        // The widget fields are used right after super.onCreate and must be bound by then.
        context = this;
        user = new DataOperation(context).getUser();

        intent = getIntent();

        getSupportActionBar().setTitle("");
        feed = new ArrayList<>();
        loadedPages = new ArrayList<>();
        // feed is only cleared or appended to from here on, so the adapter keeps seeing the same
        // list.
        communityBaseAdapter = new OnboardBaseAdapter(context, feed, false);
        recyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(communityBaseAdapter);

        // Load the next page once the last few items come into view
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int rowsBeforeEnd = 5;
                // Example: with 12 items the limit is 7, so a last visible position of 7 or higher
                // loads the URL in more if it is new. With fewer than 5 items any visible position
                // passes.
                int limit = feed.size() - rowsBeforeEnd;

                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                if (lastVisibleItem >= limit && !feed.isEmpty() && !more.isEmpty() && !loadedPages.contains(more)) {

                    // Added before the request so repeated scroll events during the load skip it.
                    loadedPages.add(more);
                    Toast.makeText(context, R.string.load_more, Toast.LENGTH_SHORT).show();
                    getResidence(more);

                }

            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                // Handles only the search key, and consumes it by returning true.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    handled = true;
                    String query = textView.getText().toString();

                    Log.e(TAG, query);

                    Mics.hideKeyboard(ChooseResidence.this);

                    if (!query.isEmpty()) {

                        // The search URL is also stored in more. getSearchGroups then records it
                        // in loadedPages, so the scroll listener skips it until a response sets
                        // another next URL.
                        more = GlobalVariables.getBaseUrl().concat("channel_search/");
                        getSearchGroups(more, query, true);

                    }
                }


                return handled;
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                String query = String.valueOf(charSequence);

                // Requests start at three characters and repeat on every later change. Shorter
                // text keeps the current results.
                if (query.length() > 2) {

                    String url = GlobalVariables.getBaseUrl().concat("channel_search/");
                    getSearchGroups(url, query, true);

                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // URL of the first page of hall channels for the user's community.
        String url = GlobalVariables.getCommunity().concat(user.community_id).concat("/hall_channels_paginated/");
        getResidence(url);

        textViewTitle.setText(getString(R.string.title_residence));
        editTextSearch.setHint("Search hall/hostel");

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startNextActivity();

            }
        });

        new AppTracking(this).trackUsage(TAG, TAG, TAG, TAG);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_choose_group;
    }

    @Override
    protected void setUpWidget() {
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.title_residence);
    }

    /**
     * Appends one page of groups to feed and stores the response's next URL in more. The progress
     * bar is hidden when the request ends. An empty feed after a page arrives means nothing to
     * pick, so the screen advances.
     */
    private void getResidence(String url) {

        loadedPages.add(url);
        progressBar.setVisibility(View.VISIBLE);
        GroupCall groupCall = new GroupCall(context);
        groupCall.getGroups(url, new GroupInterface() {
            @Override
            public void onReceivedGroups(List<Group> groups) {
                feed.addAll(groups);
                communityBaseAdapter.notifyDataSetChanged();

                if (feed.isEmpty()) {
                    startNextActivity();
                }
            }

            @Override
            public void onReceivedGroup(Group group) {

            }

            @Override
            public void onReceivedError(String error) {
                Mics.showNotice(context, getString(R.string.app_name), error);
            }

            @Override
            public void onReceivedDetail(String detail) {
                Mics.showNotice(context, getString(R.string.app_name), detail);
            }

            @Override
            public void onReceivedNextUrl(String next) {
                more = next;
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Passes the same intent, with its extras, on to the department screen, and finishes so back
     * does not return here.
     */
    private void startNextActivity() {
        intent.setClass(context, ChooseDepartment.class);
        startActivity(intent);
        finish();
    }

    /**
     * Searches for the text in query. With isNew true the feed is cleared before results are added.
     */
    private void getSearchGroups(String url, String query, boolean isNew) {

        // Records the search URL like a page, which keeps the scroll listener from requesting it.
        loadedPages.add(url);
        progressBar.setVisibility(View.VISIBLE);
        GroupCall groupCall = new GroupCall(context);
        groupCall.searchGroups(url, query, new GroupInterface() {
            @Override
            public void onReceivedGroups(List<Group> groups) {
                // Callers pass true, so search results replace the pages already shown.
                if (isNew)
                    feed.clear();

                feed.addAll(groups);
                communityBaseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReceivedGroup(Group group) {

            }

            @Override
            public void onReceivedError(String error) {
                Mics.showNotice(context, getString(R.string.app_name), error);
            }

            @Override
            public void onReceivedDetail(String detail) {
                Mics.showNotice(context, getString(R.string.app_name), detail);
            }

            @Override
            public void onReceivedNextUrl(String next) {
                // A next URL from the search lets scrolling fetch more results through
                // getResidence, which appends them.
                more = next;
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
