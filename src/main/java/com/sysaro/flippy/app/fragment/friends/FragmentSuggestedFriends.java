/*
 * Lists friend suggestions for the stored user, loading them page by page. onCreateView reads the
 * user from DataOperation, builds the list and requests the first suggestions page for that user's
 * id through getFriends. Each response appends rows and may store a next-page URL in more, which
 * the scroll listener requests once the last row is visible. loadedPages keeps a URL from being
 * requested twice. A request error shows the internet-problem view, and the progress bar is hidden
 * when a request ends.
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
import com.sysaro.flippy.app.adapter.friend.FindFriendAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;

import java.util.ArrayList;
import java.util.List;

public class FragmentSuggestedFriends extends Fragment {

    private Context context;
    private ArrayList<String> loadedPages;
    private List<FriendItem> friendItems;
    private FindFriendAdapter friendItemAdapter;
    private ProgressBar progressBar;
    /**
     * Empty until a response reports a next page, which keeps the scroll listener from loading
     * anything before then.
     */
    private String more = "";
    /**
     * Once shown, this view stays visible; nothing in this fragment hides it again.
     */
    private LinearLayout internetProblem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_suggested_friends, container, false);

        context = getActivity();
        RecyclerView recList = (RecyclerView) view.findViewById(R.id.recList);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        internetProblem = (LinearLayout) view.findViewById(R.id.internetProblem);
        recList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        recList.setLayoutManager(linearLayoutManager);
        this.friendItems = new ArrayList<>();
        this.friendItemAdapter = new FindFriendAdapter(context, this.friendItems);
        recList.setAdapter(this.friendItemAdapter);

        DataOperation dataOperation = new DataOperation(context);
        // The user's user_id builds the first URL, so if getUser returns null the call below
        // throws a NullPointerException.
        User user = dataOperation.getUser();
        loadedPages = new ArrayList<>();
        progressBar.setVisibility(View.VISIBLE);
        getFriends(GlobalVariables.getSuggestFriendsPaginated(user.user_id));

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When no row is visible, the position is RecyclerView.NO_POSITION (-1), which
                // equals size - 1 for an empty list, so an empty list with a known next page also
                // triggers a load.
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

        // Recorded before the request starts, so the scroll listener skips a URL that is still
        // loading.
        this.loadedPages.add(url);
        new FriendCall(context).getFriends(url, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> friends) {
                // Appended rather than replaced, so each following page extends the suggestions
                // already shown.
                friendItems.addAll(friends);
                friendItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReceivedFriend(FriendItem friendItem) {
            }

            @Override
            public void onReceivedError(String error) {
                internetProblem.setVisibility(View.VISIBLE);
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
