/*
 * Shows the department groups of the user's community in a two-column grid, lets the user
 * subscribe to or unsubscribe from each one, and then moves on to SelectSocialGroup. onCreate
 * fetches the first page through getDepartment. The scroll listener fetches later pages from the
 * next URL kept in more, and loadedPages stops a page from being requested twice. Typing or
 * submitting a search replaces the grid with results through getSearchGroups. Selection changes
 * arrive as local broadcasts, which receiverHelper handles only between onResume and onPause.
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

public class ChooseDepartment extends Base {
    /**
     * Used as the log tag and as all four labels passed to usage tracking.
     */
    private static final String TAG = "DEALS_RESIDENCE";
    /**
     * Action string for the local broadcast manager. A broadcast with this action has an effect
     * only if it carries IS_SELECTED or IS_UNSELECTED along with a position.
     */
    public static final String ACTION = "FLIPPY.CAMPUS";
    private TextView textViewTitle, textViewMessage;
    private Button buttonNext;
    /**
     * Next-page URL reported by the latest response. It stays empty until a response reports one,
     * and while it is empty the scroll listener loads nothing.
     */
    private String more = "";
    /**
     * The same list instance the adapter draws from, so each change to it is followed by a notify
     * call on communityBaseAdapter.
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
     * URLs already requested. The scroll listener checks this list so the same next page is not
     * fetched again.
     */
    private ArrayList<String> loadedPages;
    private EditText editTextSearch;

    /**
     * Marks the group at position as chosen or not, redraws only that item, and sends the matching
     * subscribe or unsubscribe call with the group's id. Without a position extra it uses 0. The
     * position must index the current feed, and each item is cast to Group. If both flags are set,
     * the subscribe runs first and the unsubscribe second.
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
        // Matches the registration in onResume, so broadcasts sent while the screen is paused are
        // not received.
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

        // The widget fields are used right after super.onCreate, so they must already be bound by
        // then.
        context = this;
        // The stored user supplies the community_id used in the first page URL below.
        user = new DataOperation(context).getUser();

        intent = getIntent();

        getSupportActionBar().setTitle("");
        feed = new ArrayList<>();
        loadedPages = new ArrayList<>();
        // The adapter keeps the list passed here. From this point feed is only cleared or appended
        // to, never reassigned, so the adapter keeps seeing every change.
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
                // Example: with 20 items the limit is 15, so a last visible position of 15 or
                // higher triggers a load if more holds a URL not yet requested. With fewer than 5
                // items the limit is negative, so any visible position qualifies.
                int limit = feed.size() - rowsBeforeEnd;

                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                if (lastVisibleItem >= limit && !feed.isEmpty() && !more.isEmpty() && !loadedPages.contains(more)) {

                    // Recorded before the request starts, so scroll events during the load do not
                    // send it again.
                    loadedPages.add(more);
                    Toast.makeText(context, R.string.load_more, Toast.LENGTH_SHORT).show();
                    getDepartment(more);

                }

            }
        });

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;

                // Only the keyboard's search key is handled here. Returning true consumes it, and
                // any other action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    handled = true;
                    String query = textView.getText().toString();

                    Log.e(TAG, query);

                    Mics.hideKeyboard(ChooseDepartment.this);

                    // An empty submission only hides the keyboard and leaves the feed as it is.
                    if (!query.isEmpty()) {

                        String url = GlobalVariables.getBaseUrl().concat("channel_search/");
                        getSearchGroups(url, query, true);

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

                // A search starts once the text has at least three characters, and each further
                // change sends another request. Shorter text leaves the current results on screen.
                if (query.length() > 2) {

                    String url = GlobalVariables.getBaseUrl().concat("channel_search/");
                    getSearchGroups(url, query, true);

                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // URL of the first page of department groups for the user's community.
        String url = GlobalVariables.getCommunity().concat(user.community_id).concat("/department_channels_paginated/");
        getDepartment(url);

        textViewTitle.setText(getString(R.string.title_department));
        textViewMessage.setText(getString(R.string.message_department));
        editTextSearch.setHint("Search department");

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

    /**
     * Requests one page of groups and appends it to feed, so pages build up in the order their
     * responses arrive. The response's next URL replaces more, and the progress bar stays visible
     * until the request ends. If the feed is still empty after a page arrives, there is nothing to
     * pick, so the screen moves straight on.
     */
    private void getDepartment(String url) {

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
     * Reuses the intent that opened this screen, so its extras reach the next one. Finishing keeps
     * the back button from returning here.
     */
    private void startNextActivity() {
        intent.setClass(context, SelectSocialGroup.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs a search for the text in query. When isNew is true the results replace the feed;
     * otherwise they are appended.
     */
    private void getSearchGroups(String url, String query, boolean isNew) {

        loadedPages.add(url);
        progressBar.setVisibility(View.VISIBLE);
        GroupCall groupCall = new GroupCall(context);
        groupCall.searchGroups(url, query, new GroupInterface() {
            @Override
            public void onReceivedGroups(List<Group> groups) {
                // Both callers pass true, so each result set replaces everything shown, including
                // department pages already loaded.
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
                // A next URL from the search lets the scroll listener fetch further results. It
                // uses getDepartment for that, which appends them below the current ones.
                more = next;
            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
