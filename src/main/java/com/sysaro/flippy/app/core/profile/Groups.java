/*
 * Shows three horizontal lists of groups for the user's community (halls, departments, social),
 * filling each page by page from its own paginated endpoint and marking groups as the user
 * subscribes or unsubscribes. getGroups sends one request and routes its groups, next-page link
 * and end-of-request signal to a single section, chosen by two flags. Each section's scroll
 * listener calls it again with that section's stored next link. loadedPages is shared by all three
 * sections so a link is requested at most once. A local broadcast receiver, registered only
 * between onResume and onPause, subscribes or unsubscribes through GroupCall and then flags the
 * matching group with setGroupChosen.
 */
package com.sysaro.flippy.app.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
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
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class Groups extends Base {

    /**
     * Action the local broadcast receiver listens for; senders must use this same string for their
     * intents to reach it.
     */
    public static final String ACTION = "FLIPPY.CAMPUS";
    private static final String TAG = "DEALS_MORE_GROUPS";
    private Context context;
    private TextView textViewTitle;
    private RecyclerView recyclerViewHall, recyclerViewDepartment, recyclerViewSocial;
    private ProgressBar progressBarHall, progressBarDepartment, progressBarSocial;
    private List<Object> hallFeed, departmentFeed, socialGroupFeed;
    private OnboardBaseAdapter hallAdapter, departmentAdapter, socialGroupAdapter;
    private User user;
    /**
     * Next-page links, one per section. Each starts empty, is set to the section's first page just
     * before its first request, and is then replaced by onReceivedNextUrl; while it is empty, that
     * section's scroll listener does not page.
     */
    private String hallsMore = "", departmentMore = "", socialMore = "";
    private LinearLayoutManager hallLinearLayoutManager,departmentLinearLayoutManager,
            socialGroupLinearLayoutManager;
    /**
     * Every link already requested, across all three sections; it is checked before each
     * scroll-triggered load so each page is fetched once.
     */
    private ArrayList<String> loadedPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        user = new DataOperation(context).getUser();
        hallFeed = new ArrayList<>();
        departmentFeed = new ArrayList<>();
        socialGroupFeed = new ArrayList<>();
        loadedPages = new ArrayList<>();

        hallAdapter = new OnboardBaseAdapter(context, hallFeed, false);
        departmentAdapter = new OnboardBaseAdapter(context, departmentFeed, false);
        socialGroupAdapter = new OnboardBaseAdapter(context, socialGroupFeed, false);

        hallLinearLayoutManager = new LinearLayoutManager(context);
        hallLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewHall.setHasFixedSize(true);
        recyclerViewHall.setNestedScrollingEnabled(true);
        recyclerViewHall.setLayoutManager(hallLinearLayoutManager);
        recyclerViewHall.setAdapter(hallAdapter);
        recyclerViewHall.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load the next page once the list is scrolled near its end
                int last = hallFeed.size() - 5;
                // With 20 items loaded, last is 15, so a scroll event while index 15 or later is
                // visible starts a load; with fewer than 5 items last is negative and any scroll
                // event qualifies.
                if ((hallLinearLayoutManager.findLastVisibleItemPosition() >= last)) {
                    // No paging until the first page has arrived and set a link, and none once the
                    // link is empty.
                    if (!hallFeed.isEmpty() && !hallsMore.isEmpty()) {
                        // The link is recorded before the request goes out, so further scroll
                        // events during the request do not send it again.
                        if (!loadedPages.contains(hallsMore)) {
                            loadedPages.add(hallsMore);
                            Toast.makeText(context, R.string.load_more, Toast.LENGTH_SHORT).show();
                            // Both flags false route the reply to the hall section.
                            getGroups(hallsMore, false, false);
                        }
                    }
                }
            }
        });
        // The listener is attached before this first link is set, but its empty-list check keeps
        // it idle until the first page's groups arrive.
        hallsMore = GlobalVariables.getCommunity()
                .concat(user.community_id).concat("/hall_channels_paginated/");
        getGroups(hallsMore, false, false);


        departmentLinearLayoutManager = new LinearLayoutManager(context);
        departmentLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewDepartment.setHasFixedSize(true);
        recyclerViewDepartment.setNestedScrollingEnabled(true);
        recyclerViewDepartment.setLayoutManager(departmentLinearLayoutManager);
        recyclerViewDepartment.setAdapter(departmentAdapter);
        recyclerViewDepartment.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int last = departmentFeed.size() - 5;
                if ((departmentLinearLayoutManager.findLastVisibleItemPosition() >= last)) {
                    if (!departmentFeed.isEmpty() && !departmentMore.isEmpty()) {
                        if (!loadedPages.contains(departmentMore)) {
                            loadedPages.add(departmentMore);
                            Toast.makeText(context, R.string.load_more, Toast.LENGTH_SHORT).show();
                            // isDepart true routes the reply to the department section.
                            getGroups(departmentMore, false, true);
                        }
                    }
                }
            }
        });
        departmentMore = GlobalVariables.getCommunity()
                .concat(user.community_id).concat("/department_channels_paginated/");
        getGroups(departmentMore, false, true);

        socialGroupLinearLayoutManager = new LinearLayoutManager(context);
        socialGroupLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewSocial.setHasFixedSize(true);
        recyclerViewSocial.setNestedScrollingEnabled(true);
        recyclerViewSocial.setLayoutManager(socialGroupLinearLayoutManager);
        recyclerViewSocial.setAdapter(socialGroupAdapter);
        recyclerViewSocial.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int last = socialGroupFeed.size() - 5;
                if ((socialGroupLinearLayoutManager.findLastVisibleItemPosition() >= last)) {
                    if (!socialGroupFeed.isEmpty() && !socialMore.isEmpty()) {
                        if (!loadedPages.contains(socialMore)) {
                            loadedPages.add(socialMore);
                            Toast.makeText(context, R.string.load_more, Toast.LENGTH_SHORT).show();
                            // isSocial true routes the reply to the social section; getGroups
                            // checks isSocial before isDepart.
                            getGroups(socialMore, true, false);
                        }
                    }
                }
            }
        });
        socialMore = GlobalVariables.getCommunity()
                .concat(user.community_id).concat("/social_channels_paginated/");
        getGroups(socialMore, true, false);
        // This heading is set in code while the action bar title comes from setTitle.
        textViewTitle.setText(getString(R.string.title_social));

        AppTracking appTracking = new AppTracking(this);
        appTracking.trackUsage(TAG, TAG, TAG, TAG);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_groups;
    }

    @Override
    protected void setUpWidget() {
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        recyclerViewHall = (RecyclerView) findViewById(R.id.recyclerViewHall);
        recyclerViewDepartment = (RecyclerView) findViewById(R.id.recyclerViewDepartment);
        recyclerViewSocial = (RecyclerView) findViewById(R.id.recyclerViewSocial);
        progressBarSocial = (ProgressBar) findViewById(R.id.progressBarSocial);
        progressBarDepartment = (ProgressBar) findViewById(R.id.progressBarDepartment);
        progressBarHall = (ProgressBar) findViewById(R.id.progressBarHall);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so selection broadcasts are handled only while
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

    /**
     * The two extras are checked separately, so an intent carrying both would subscribe and then
     * unsubscribe the same group. The group id from the "id" extra is sent to the server and the
     * same id is then reflected in the local lists.
     */
    private SignalReceiver receiverHelper = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            boolean isSelected = intent.getBooleanExtra("IS_SELECTED", false);
            boolean isUnselected = intent.getBooleanExtra("IS_UNSELECTED", false);
            if (isSelected) {
                String item = intent.getStringExtra("id");
                new GroupCall(context).setSubscribe(item);
                setGroupChosen(item, true);
            }
            if (isUnselected) {
                String item = intent.getStringExtra("id");
                new GroupCall(context).setUnSubscribe(item);
                setGroupChosen(item, false);
            }
        }
    };

    /**
     * Searches halls, then social, then departments, and stops at the first group whose id matches
     * ignoring case, so an id present in more than one section is flagged only in the first. Only
     * that one row is redrawn; if no group matches, nothing changes. Every scanned group's id is
     * dereferenced, so it must be non-null.
     */
    private void setGroupChosen(String id, boolean isChoosen) {
        for (Object object : hallFeed) {
            if (object instanceof Group) {
                Group group = (Group) object;
                if (group.id.equalsIgnoreCase(id)) {
                    int pos = hallFeed.indexOf(object);
                    group.isChoosen = isChoosen;
                    hallAdapter.notifyItemChanged(pos);
                    return;
                }
            }
        }
        for (Object object : socialGroupFeed) {
            if (object instanceof Group) {
                Group group = (Group) object;
                if (group.id.equalsIgnoreCase(id)) {
                    int pos = socialGroupFeed.indexOf(object);
                    group.isChoosen = isChoosen;
                    socialGroupAdapter.notifyItemChanged(pos);
                    return;
                }
            }
        }
        for (Object object : departmentFeed) {
            if (object instanceof Group) {
                Group group = (Group) object;
                if (group.id.equalsIgnoreCase(id)) {
                    int pos = departmentFeed.indexOf(object);
                    group.isChoosen = isChoosen;
                    departmentAdapter.notifyItemChanged(pos);
                    return;
                }
            }
        }
    }

    /**
     * Adds nextUrl to loadedPages itself, so the first page of each section is covered too and a
     * later next link equal to an already fetched one is never requested. isSocial takes
     * precedence over isDepart, and both false means halls. New groups are appended to the
     * section's list and that whole adapter is refreshed.
     */
    private void getGroups(final String nextUrl, final boolean isSocial, final boolean isDepart) {
        loadedPages.add(nextUrl);
        new GroupCall(context).getGroups(nextUrl, new GroupInterface() {
            @Override
            public void onReceivedGroups(List<Group> groups) {
                if (isSocial) {
                    socialGroupFeed.addAll(groups);
                    socialGroupAdapter.notifyDataSetChanged();
                } else if (isDepart) {
                    departmentFeed.addAll(groups);
                    departmentAdapter.notifyDataSetChanged();
                } else {
                    hallFeed.addAll(groups);
                    hallAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReceivedGroup(Group groups) {

            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String error) {

            }

            @Override
            public void onReceivedNextUrl(String nextURl) {
                // The reply's next link replaces the section's stored link; the scroll listener
                // fetches it when the user nears the end of that list.
                if (isSocial) {
                    socialMore = nextURl;
                } else if (isDepart) {
                    departmentMore = nextURl;
                } else {
                    hallsMore = nextURl;
                }
            }

            @Override
            public void onRequestEnded() {
                // Only the progress bar of the section this request belongs to is hidden, so each
                // section's spinner clears when its own reply ends.
                if (isSocial) {
                    progressBarSocial.setVisibility(View.GONE);
                } else if (isDepart) {
                    progressBarDepartment.setVisibility(View.GONE);
                } else {
                    progressBarHall.setVisibility(View.GONE);
                }
            }
        });
    }
}
