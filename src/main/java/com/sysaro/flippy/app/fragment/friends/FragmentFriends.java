/*
 * Shows a user's friends as a vertical list that loads page by page. onCreateView takes the user
 * id from the fragment arguments, builds the list and requests the first page through getFriends.
 * Each response appends rows and may store the URL of the next page in more. A scroll listener
 * requests that stored URL once the last row is visible, and loadedPages keeps a URL from being
 * requested twice. The empty-state view appears when a response leaves the list with no rows, and
 * the progress bar is hidden whenever a request ends.
 */
package com.sysaro.flippy.app.fragment.friends;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.friend.FriendItemAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

public class FragmentFriends extends Fragment {

    private Context context;
    /**
     * Every URL already requested; the scroll listener checks it because scroll-state changes keep
     * firing while the user stays at the bottom of the list.
     */
    private ArrayList<String> loadedPages;
    private List<FriendItem> friendItems;
    private FriendItemAdapter friendItemAdapter;
    private LinearLayout linearLayout;
    /**
     * Next-page URL reported by the last response; while it is empty no further page is known and
     * the scroll listener loads nothing.
     */
    private String more = "";
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        context = getActivity();
        loadedPages = new ArrayList<>();
        // getArguments returns null when the fragment was created without arguments, so this line
        // then throws a NullPointerException.
        String id = getArguments().getString("id");

        RecyclerView recList = (RecyclerView) view.findViewById(R.id.recList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        linearLayout = (LinearLayout) view.findViewById(R.id.noFriends);
        recList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        recList.setLayoutManager(linearLayoutManager);
        this.friendItems = new ArrayList<>();
        this.friendItemAdapter = new FriendItemAdapter(context, this.friendItems);
        recList.setAdapter(this.friendItemAdapter);

        String url = GlobalVariables.getUserFriends(id);
        progressBar.setVisibility(View.VISIBLE);
        getFriends(url);

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The last visible position is compared with the last index, so with 20 rows this
                // holds once position 19 is on screen.
                if (linearLayoutManager.findLastVisibleItemPosition() == friendItems.size() - 1) {
                    // bottom of list!
                    if (!more.isEmpty() && !loadedPages.contains(more)) {
                        loadedPages.add(more);
                        Mics.showToast(context, "Loading more ...", false);
                        getFriends(more);
                    }
                }
            }
        });
        return view;
    }

    private void getFriends(String url) {

        // Recorded before the request starts, so a scroll at the bottom while this page is still
        // loading does not request it again.
        this.loadedPages.add(url);
        new FriendCall(context).getFriends(url, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> friends) {

                friendItems.addAll(friends);
                friendItemAdapter.notifyDataSetChanged();
                // Checked after appending, so the no-friends view appears only when no rows have
                // arrived at all, not when a later page is merely empty.
                if (friendItems.isEmpty()) {
                    linearLayout.setVisibility(LinearLayout.VISIBLE);
                }
            }

            @Override
            public void onReceivedFriend(FriendItem friendItem) {
            }

            @Override
            public void onReceivedError(String error) {
            }

            @Override
            public void onReceivedDetail(String message) {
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

}
