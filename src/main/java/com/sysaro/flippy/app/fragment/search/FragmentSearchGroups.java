/*
 * Shows group search results in a two-column grid, pages through them while scrolling, and
 * subscribes to a group when a selection broadcast arrives. onCreateView reads the saved keyword
 * and calls searchGroups on the search endpoint. GroupCall's callback fills feedItems, stores the
 * next-page URL in more and hides the progress bar. The scroll listener requests more when the
 * user nears the end, and loadedPages keeps a URL from being requested twice. The receiver, active
 * between onStart and onStop, marks a selected group and starts SubscriptionService with its id,
 * or restarts the search for a new keyword.
 */
package com.sysaro.flippy.app.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.community.OnboardBaseAdapter;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.GroupCall;
import com.sysaro.flippy.app.interfaces.GroupInterface;
import com.sysaro.flippy.app.item.Group;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.service.SubscriptionService;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchGroups extends Fragment {

    public static final String ACTION = "FLIPPY.CAMPUS";

    private static final String TAG = "DEALS_SEARCH_GROUP";

    private Context context;
    private ProgressBar progressBar;
    private OnboardBaseAdapter communityBaseAdapter;

    private GridLayoutManager gridLayoutManager;

    private List<Object> feedItems;
    private ArrayList<String> loadedPages;

    private RecyclerView recyclerView;

    private String text = "";
    /**
     * Starts as the first-page endpoint, so the initial search uses it. After each response it
     * holds the next-page URL.
     */
    private String more = GlobalVariables.getBaseUrl().concat("channel_search/");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_search, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        context = getActivity();

        feedItems = new ArrayList<>();
        loadedPages = new ArrayList<>();
        communityBaseAdapter = new OnboardBaseAdapter(context, feedItems, false);

        recyclerView.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(communityBaseAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page once the last visible position is within five of the end.
                // Example: with 20 items the threshold is 15, so a last visible position of 16
                // triggers a load; with 3 items the threshold is -2, so any visible item
                // qualifies, but an empty list never loads.
                int preLastPosition = feedItems.size() - 5;
                if (gridLayoutManager.findLastVisibleItemPosition() >= preLastPosition
                        && !feedItems.isEmpty() && !more.isEmpty() && !loadedPages.contains(more)) {
                    loadedPages.add(more);
                    Toast.makeText(context, R.string.load_more, Toast.LENGTH_SHORT).show();
                    searchGroups(more, text, false);
                }
            }
        });

        text = PreferenceManager.getDefaultSharedPreferences(context).getString("keyword", "");
        // isNew is true, so the first response replaces the list.
        searchGroups(more, text, true);
        return view;
    }

    /**
     * Every requested URL is recorded, the first page included, so the scroll listener will not
     * request it again. The progress bar is shown for each request and hidden in onRequestEnded.
     */
    private void searchGroups(String url, String searchText, final boolean isNew) {

        loadedPages.add(url);

        progressBar.setVisibility(View.VISIBLE);

        GroupCall groupCall = new GroupCall(context);
        groupCall.searchGroups(url, searchText, new GroupInterface() {
            @Override
            public void onReceivedGroups(List<Group> holderItems) {
                // A new search clears the grid; paging appends to it.
                if (isNew) {
                    feedItems.clear();
                }
                feedItems.addAll(holderItems);
                communityBaseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReceivedGroup(Group group) {

            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }

            // Errors and detail messages are shown as a notice titled with the app name.
            @Override
            public void onReceivedError(String error) {
                Mics.showNotice(context, getString(R.string.app_name), error);
            }

            @Override
            public void onReceivedDetail(String detail) {
                Mics.showNotice(context, getString(R.string.app_name), detail);
            }

            @Override
            public void onReceivedNextUrl(String nextUrl) {
                // Stores the next-page URL that the scroll listener will request.
                more = nextUrl;
            }
        });
    }

    private SignalReceiver receiver = new SignalReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            super.onReceive(context, intent);

            boolean isSelected = intent.getBooleanExtra("IS_SELECTED", false);
            if (isSelected) {
                // The position from the intent (0 if absent) indexes feedItems and is cast to
                // Group. The group is marked chosen locally, then SubscriptionService is started
                // with isSubscribe set and the group id as channel.
                int position = intent.getIntExtra("position", 0);
                Group holder = (Group) feedItems.get(position);
                holder.isChoosen = true;
                communityBaseAdapter.notifyItemChanged(position);

                Intent pushIntent = new Intent(context, SubscriptionService.class);
                pushIntent.putExtra("isSubscribe", true);
                pushIntent.putExtra("channel", holder.id);
                context.startService(pushIntent);
            }

            boolean isSearch = intent.getBooleanExtra("isSearch", false);
            if (isSearch) {
                // A new keyword always restarts from the base endpoint, not from more. An empty
                // keyword still replaces text but sends no request.
                text = intent.getStringExtra("keyword");
                if (!text.isEmpty()) {
                    searchGroups(GlobalVariables.getBaseUrl().concat("channel_search/"), text, true);
                }
            }
        }
    };

    /**
     * Pairs with onStart, so selection and search signals are handled only while the fragment is
     * started.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, screenIntentFilter);
    }
}
