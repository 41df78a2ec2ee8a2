/*
 * Searches users by a keyword and shows the matches page by page. The keyword starts as the
 * "keyword" string from the default shared preferences. A local FLIPPY.CAMPUS broadcast with
 * isSearch set replaces it and restarts the search from the base URL. getFriends with loadMore
 * false clears the rows for a fresh search, while loadMore true appends the page whose URL the
 * previous reply left in more. The scroll listener triggers that once the last row is fully
 * visible, and the receiver only reacts between onStart and onStop.
 */
package com.sysaro.flippy.app.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.friend.FriendItemAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchBuddies extends Fragment {
    private FriendItemAdapter friendItemAdapter;
    private ProgressBar progressBar;
    private Context context;
    private List<FriendItem> friendItems;
    private DataOperation dataOperation;
    private String more = "";
    /**
     * This is the base search URL. Each new search starts here, while paging follows more instead.
     */
    private String url = GlobalVariables.getUserSearch();
    private String text = "";
    private TextView textView;
    private ArrayList<String> loadedPages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);

        context = getActivity();
        dataOperation = new DataOperation(context);
        RecyclerView recList = v.findViewById(R.id.recyclerView);
        progressBar = v.findViewById(R.id.progressBar);
        textView = v.findViewById(R.id.textView);
        textView.setVisibility(View.GONE);
        // The text becomes "No result found" once a reply leaves the list empty; until then the
        // view stays hidden.
        textView.setText("No buddies found");

        recList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(linearLayoutManager);

        friendItems = new ArrayList<FriendItem>();

        friendItemAdapter = new FriendItemAdapter(context, friendItems);
        recList.setAdapter(friendItemAdapter);

        text = PreferenceManager.getDefaultSharedPreferences(context).getString("keyword", "");

        getFriends(url, false);

        loadedPages = new ArrayList<>();

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // This uses the last completely visible row, so paging waits until the final row
                // is fully on screen. On an empty list both sides are -1.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == friendItems.size() - 1) {
                    if (!more.isEmpty() && !loadedPages.contains(more)) {
                        loadedPages.add(more);
                        Mics.showToast(context, "Loading more ...", false);
                        getFriends(more, true);
                    }
                }
            }
        });

        return v;
    }

    private void getFriends(String url, final boolean loadMore) {
        // For a page load the bar is hidden again at once, so the "Loading more" toast is the only
        // sign of the request. A fresh search keeps the bar visible until onRequestEnded.
        progressBar.setVisibility(View.VISIBLE);
        if (loadMore)
            progressBar.setVisibility(View.GONE);
        else
            friendItems.clear();

        // The list is redrawn at once, so a fresh search shows an empty list instead of the old
        // matches while the request runs.
        friendItemAdapter.notifyDataSetChanged();

        // text is passed when the call is made, so a keyword changed later by the receiver only
        // applies to the next request.
        new FriendCall(context).searchFriends(url, text, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> newFriendItems) {
                // A new search's reply replaces the rows, so only the latest search shows.
                if (!loadMore)
                    friendItems.clear();
                friendItems.addAll(newFriendItems);
                friendItemAdapter.notifyDataSetChanged();

                if (friendItems.isEmpty()) {
                    textView.setText("No result found");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedFriend(FriendItem friendItem) {

            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String detail) {

            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedNextUrl(String url) {
                more = url;
            }
        });
    }

    @Override
    public void onStop() {
        // The receiver is unregistered here to pair with its registration in onStart, so it stops
        // receiving broadcasts once the fragment stops.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FLIPPY.CAMPUS");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);

    }

    /**
     * The receiver is created with the fragment, so onStart and onStop register and unregister the
     * same instance.
     */
    private SignalReceiver receiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Broadcasts without isSearch set to true are ignored here.
            boolean isSearch = intent.getBooleanExtra("isSearch", false);
            if (isSearch) {
                text = intent.getStringExtra("keyword");
                // An empty keyword starts no search and leaves the current rows in place, but text
                // has already been replaced and is used by later page loads.
                if (!text.isEmpty())
                    getFriends(url, false);
            }
        }
    };
}
