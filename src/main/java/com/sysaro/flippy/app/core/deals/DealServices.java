/*
 * Lists service deals page by page and lets the user like or comment on them from the list.
 * onCreate loads the first page from more, scrolling near the end loads the next URL the server
 * reported, and pull-to-refresh starts again from the first page. Row actions arrive as local
 * broadcasts on the same action as the invitation screen. signalReceiver marks likes in place and
 * opens the comment dialog through startComment. feedItems is shared by the adapter, the receiver
 * and getData, and loadedPages records requested URLs so that scrolling loads each page once per
 * refresh.
 */
package com.sysaro.flippy.app.core.deals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.dialog.CommentDialog;
import com.sysaro.flippy.app.dialog.CommentDialogClickListener;
import com.sysaro.flippy.app.interfaces.DealsInterface;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class DealServices extends Base {
    private static final String TAG = "DEALS_SERVICES";
    private static final String TAG_SCROLL = "DEALS_SERVICES_SCROLL";
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private List<Object> feedItems;
    private BaseAdapter baseAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private List<String> loadedPages;
    /**
     * Starts at the first page; refresh resets it to the same URL and replies move it forward.
     */
    private String more = GlobalVariables.getBaseUrl() + "services_deals/";
    private TextView textView, textViewTitle;
    private String ACTION = "FLIPPY.CAMPUS";


    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            // A like only sets has_liked to true on the local row; this receiver has no path that
            // sets it back to false.
            boolean isDealLike = intent.getBooleanExtra("IS_DEAL_LIKE", false);
            boolean isDealComment = intent.getBooleanExtra("IS_DEAL_COMMENT", false);

            if(isDealLike) {
                int position = intent.getIntExtra("position", 0);
                // A missing position falls back to 0, and the entry there must be a DealsFeed for
                // the cast to hold.
                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);
                dealsFeed.has_liked = true;

                // Passing the row as a payload lets the adapter rebind just that row if it handles
                // payloads.
                baseAdapter.notifyItemChanged(position, dealsFeed);
            }

            if(isDealComment) {
                int position = intent.getIntExtra("position", 0);
                startComment(position);
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so likes and comments sent while paused are not
        // received.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(signalReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);

        LocalBroadcastManager.getInstance(context).registerReceiver(signalReceiver, intentFilter);
    }

    /**
     * Opens the comment dialog for the row at position. The row is captured, so onDone updates the
     * same object even if the list changes meanwhile. onDone adds one to the local count, for
     * example from 4 to 5, without reloading the feed.
     */
    private void startComment(final int position) {
        final DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);
        CommentDialog commentDialog = new CommentDialog();
        commentDialog.showDialog(this, dealsFeed, new CommentDialogClickListener() {
            @Override
            public void onDone() {
                dealsFeed.no_of_comments++;
                baseAdapter.notifyItemChanged(position, dealsFeed);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        feedItems = new ArrayList<>();
        loadedPages = new ArrayList<>();
        baseAdapter = new BaseAdapter(this,feedItems);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(baseAdapter);

        // Hidden until a reply shows the list is still empty.
        textView.setVisibility(View.GONE);

        final AppTracking appTracking = new AppTracking(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Same trigger as the invitation list. With 30 items, loading starts when position
                // 25 or later is the last one visible.
                int lastPosition = feedItems.size() - 5;
                int positionScrollable = linearLayoutManager.findLastVisibleItemPosition();

                if(positionScrollable >= lastPosition) {
                    appTracking.trackUsage(TAG_SCROLL, TAG_SCROLL, TAG_SCROLL, TAG_SCROLL);

                    // The URL is recorded here and again inside getData. The list is only searched
                    // with contains, so the duplicate entry does not change which pages load.
                    if(!feedItems.isEmpty() && !more.isEmpty() && !loadedPages.contains(more) ) {
                        loadedPages.add(more);
                        getData(more);
                    }
                }
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the first page in place of the list.
                feedItems.clear();
                loadedPages.clear();
                baseAdapter.notifyDataSetChanged();
                more = GlobalVariables.getBaseUrl() + "services_deals/";
                getData(more);
            }
        });

        // Shows the spinner for the first load; onRequestEnded hides it.
        swipeRefreshLayout.setRefreshing(true);

        textViewTitle.setText("Services");

        getData(more);

        appTracking.trackUsage(TAG, TAG, TAG, TAG);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_service_deals;
    }

    @Override
    protected void setUpWidget() {
        recyclerView = (RecyclerView)  findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        textView = (TextView) findViewById(R.id.textView);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.events);
    }

    private void getData(String url) {
        // Every requested URL is recorded here, including calls from pull-to-refresh, which start
        // loadedPages afresh.
        loadedPages.add(url);
        // Pages are appended to feedItems, and only a refresh clears it.
        new DealCall(context).getServiceDeals(url, new DealsInterface() {
            @Override
            public void onReceivedDeals(List<DealsFeed> dealsFeeds) {
                feedItems.addAll(dealsFeeds);
                baseAdapter.notifyDataSetChanged();

                // The message appears only when the list is still empty after this reply, so an
                // error on a later page leaves the rows shown.
                if(feedItems.isEmpty()) {
                    textView.setText("Currently no service available");
                    textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedDeal(DealsFeed dealsFeed) {
                // A single deal is not added to the list; it only triggers the empty-state check.
                if(feedItems.isEmpty()) {
                    textView.setText("Currently no service available");
                    textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(String s) {
                if(feedItems.isEmpty()) {
                    textView.setText("Currently no service available");
                    textView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedDetail(String s) {

            }

            @Override
            public void onReceivedNextUrl(String s) {
                // Gives the scroll listener the next page URL to request.
                more = s;
            }

            @Override
            public void onRequestEnded() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

}
