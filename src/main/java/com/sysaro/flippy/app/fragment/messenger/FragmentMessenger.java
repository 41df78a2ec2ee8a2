/*
 * Shows the signed-in user's friends, fetched from the server one page at a time, in a vertical
 * chat list. onCreateView reads the stored user, wires a FriendChatAdapter to friendItems and
 * requests the first page built from user.user_id. Each FriendCall reply appends its friends to
 * that list and records the next page's URL in more. A scroll listener requests that URL once the
 * last row is visible. loadedPages remembers the URLs already requested so that a page is not
 * asked for twice, and onRequestEnded hides the progress bar.
 */
package com.sysaro.flippy.app.fragment.messenger;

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
import com.sysaro.flippy.app.adapter.chat.FriendChatAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessenger extends Fragment {
    private User user;
    private Context context;
    private LinearLayout linearLayout;
    private DataOperation dataOperation;

    /**
     * Holds the URL of the next page as last reported by the server. The empty string means no
     * further page is known, and that stops the scroll listener from paging.
     */
    private String more = "";

    private FriendChatAdapter friendItemAdapter;
    private List<FriendItem> friendItems;
    private ArrayList<String> loadedPages;

    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messenger, container, false);
        dataOperation = new DataOperation(getActivity());
        user = dataOperation.getUser();
        context = getActivity();
        loadedPages = new ArrayList<>();

        RecyclerView recList = v.findViewById(R.id.recList);
        progressBar = v.findViewById(R.id.progressBar);
        linearLayout = v.findViewById(R.id.noFriends);

        recList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(linearLayoutManager);

        friendItems = new ArrayList<FriendItem>();

        friendItemAdapter = new FriendChatAdapter(context, friendItems);
        recList.setAdapter(friendItemAdapter);

        // The bar is shown before the first request, and only onRequestEnded hides it again.
        progressBar.setVisibility(View.VISIBLE);

        getFriends(GlobalVariables.getUserFriends(user.user_id));

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // With no rows both sides are -1, because RecyclerView reports no position as -1.
                // So an empty list also passes this test, and the check on more below decides.
                if (linearLayoutManager.findLastVisibleItemPosition() == friendItems.size() - 1) {
                    // The URL is recorded before the request is made, so further scroll events do
                    // not fire the same page again while its reply is still pending.
                    if (!more.isEmpty() && !loadedPages.contains(more)) {
                        loadedPages.add(more);
                        Mics.showToast(context, "Loading more ...", false);
                        getFriends(more);
                    }
                }
            }
        });
        return v;
    }

    private void getFriends(String url) {
        loadedPages.add(url);
        new FriendCall(context).getFriends(url, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> newFriends) {
                // Pages are appended after the rows already shown, in the order their replies
                // arrive.
                friendItems.addAll(newFriends);

                friendItemAdapter.notifyDataSetChanged();

                // The whole list is checked after appending, so the empty-state view appears only
                // when no page so far has returned a friend.
                if (friendItems.isEmpty()) {
                    linearLayout.setVisibility(View.VISIBLE);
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


}
