/*
 * Shows a paged list of the user's friends, or campus rankings when the intent's IS_GROUP flag is
 * set, fetched through FriendCall. onCreate chooses the first-page URL, sets up the list and
 * requests that page. Each response appends to friendItems and stores the next-page URL in more,
 * which the scroll listener requests when the last item becomes visible. loadedPages records
 * requested URLs so each page is fetched once, and a failed URL is removed so it can be requested
 * again.
 */
package com.sysaro.flippy.app.core.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.friend.FriendItemAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

public class CampusFriends extends Base {

	private Context context;
	private List<String> loadedPages;
	private RecyclerView recyclerView;
	private FriendItemAdapter friendItemAdapter;
	/**
	 * Next page URL; replaced in onCreate before the first request and then by each response, and
	 * an empty value ends paging.
	 */
	private String more = GlobalVariables.getBaseUrl();
	private List<FriendItem> friendItems;
	private TextView textViewTitle;
	private ProgressBar progressBar;
    private Button buttonRank;

    @Override
	protected int getLayoutResourceId() {
		return R.layout.activity_campus_friends;
	}

	@Override
	protected void setUpWidget() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        buttonRank = (Button) findViewById(R.id.buttonRank);
	}

    @Override
    protected String setTitle() {
        return getString(R.string.friends);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		boolean isGroup = getIntent().getBooleanExtra("IS_GROUP", false);

        textViewTitle.setText("Friends");

		// The friends URL is built from the stored user's id; in group mode the rankings URL below
		// replaces it.
		String userId = new DataOperation(context).getUser().user_id;
		more = GlobalVariables.getUserFriends(userId);

		if (isGroup) {
			more = GlobalVariables.getBaseUrl() + "campus_rankings/";
            textViewTitle.setText("Campus Rank");
		}

		loadedPages = new ArrayList<>();

		recyclerView.setHasFixedSize(true);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);

		friendItems = new ArrayList<>();
		friendItemAdapter = new FriendItemAdapter(context, friendItems);
		recyclerView.setAdapter(friendItemAdapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Load the next page once the last item is visible
				int positionScrollable = linearLayoutManager.findLastVisibleItemPosition();
				// With an empty list the threshold is -1, and findLastVisibleItemPosition returns
				// -1 when nothing is laid out, so a scroll can still request the next page while
				// the list is empty.
				if (positionScrollable >= (friendItems.size() - 1)) {
					if (!more.isEmpty()) {
						if (!loadedPages.contains(more)) {
							// The URL is recorded before the request, so repeated scroll events
							// during the load skip it.
							loadedPages.add(more);
							Mics.showToast(context, "Loading more ...", false);
							getData(more);
						}
					}
				}
			}
		});


        buttonRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Invite in both friends and rankings mode.
                startActivity(new Intent(context, Invite.class));
            }
        });

		progressBar.setVisibility(View.VISIBLE);
		// The first page is recorded in loadedPages too, so a scroll before its reply does not
		// request it again. After the response, more points at the next page.
		loadedPages.add(more);
		getData(more);
	}

	private void getData(String url) {

		// Each page is appended to friendItems; the progress bar shown in onCreate is hidden when
		// any request ends.
		FriendCall friendCall = new FriendCall(context);
		friendCall.getFriends(url, new FriendsInterface() {
			@Override
			public void onReceivedFriends(List<FriendItem> friends) {
				friendItems.addAll(friends);
				friendItemAdapter.notifyDataSetChanged();
			}

			@Override
			public void onReceivedFriend(FriendItem friendItem) {
			}

			@Override
			public void onReceivedError(String message) {
				// A failed page can be requested again.
				loadedPages.remove(url);
			}

			@Override
			public void onReceivedDetail(String error) {

			}

			@Override
			public void onRequestEnded() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedNextUrl(String next) {
				more = next;
			}
		});

	}

}
