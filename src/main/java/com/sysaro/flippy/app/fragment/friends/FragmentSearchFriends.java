/*
 * Searches for friends by keyword and lists the matches page by page. Pressing the keyboard's
 * search action calls getFriends with the search URL as a first page, which clears the earlier
 * rows, requested URLs and next-page link and records the keyword. A scroll listener at the last
 * row later calls getFriends with the stored next-page URL as a following page under that same
 * keyword. Each call logs a search event, hides textView and sends the request. The request's
 * callback appends results, stores the next-page URL in more and hides the progress bar when the
 * request ends.
 */
package com.sysaro.flippy.app.fragment.friends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.friend.FindFriendAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.UsageTracking;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchFriends extends Fragment {

    private Context context;
    private EditText editTextSearch;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private List<FriendItem> friendItems;
    private FindFriendAdapter friendItemAdapter;
    private TextView textView;
    /**
     * Next-page URL of the current search; it is emptied whenever a new search starts, so a link
     * left over from the previous search is never followed.
     */
    private String more = "";
    /**
     * Keyword of the current search, set only when a first page is requested; the scroll listener
     * sends it again with each following page.
     */
    private String keyWord = "";
    /**
     * URLs already requested for the current search, so repeated scroll-state changes at the
     * bottom do not fetch the same page twice.
     */
    private ArrayList<String> loadedPages;
    private DataOperation dataOperation;
    private User user;
    private UsageTracking usageTracking;
    private LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_friends, container, false);

        dataOperation = new DataOperation(getActivity());
        user = dataOperation.getUser();

        context = getActivity();
        usageTracking = new UsageTracking(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.recList);
        editTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
        textView = (TextView) view.findViewById(R.id.textView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        friendItems = new ArrayList<>();
        loadedPages = new ArrayList<>();
        friendItemAdapter = new FindFriendAdapter(context, friendItems);
        recyclerView.setAdapter(friendItemAdapter);
        Drawable img = context.getResources().getDrawable(R.drawable.ic_search);
        // Places the search icon to the left of the text, with 10 pixels between icon and text.
        editTextSearch.setCompoundDrawablePadding(10);
        editTextSearch.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the keyboard's search action is handled here; any other action returns
                // false and keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // This local variable hides the field of the same name; the field is updated
                    // inside getFriends when the first page is requested.
                    String keyWord = editTextSearch.getText().toString();
                    // An empty query sends no request, yet the search action is still reported as
                    // handled.
                    if (!keyWord.isEmpty()) {
                        progressBar.setVisibility(View.VISIBLE);
                        getFriends(GlobalVariables.getUserSearch(), keyWord, false);
                    }

                    handled = true;
                }
                return handled;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires on every scroll-state change while the last row is visible, for example
                // when position 9 of 10 rows is on screen.
                if (linearLayoutManager.findLastVisibleItemPosition() == friendItems.size() - 1) {
                    // bottom of list!
                    if (!more.equalsIgnoreCase("") && !loadedPages.contains(more)) {
                        loadedPages.add(more);
                        Mics.showToast(context, "Loading more ...", false);
                        // The next page is asked for with the keyword of the search it belongs to.
                        getFriends(more, keyWord, true);
                    }
                }
            }
        });
        return view;
    }

    private void getFriends(String url, String keyWord, boolean nextPage) {

        // Logged for following pages too, so one search that loads three pages records three
        // events.
        usageTracking.setFabricSearchEvent("Friend", keyWord);

        // A first page replaces earlier results and paging state, while a following page appends
        // to them.
        if (!nextPage) {
            this.friendItems.clear();
            this.loadedPages.clear();
            this.more = "";
            this.keyWord = keyWord;
        }
        // Refreshing before the request makes a cleared list disappear from the screen before the
        // new results arrive.
        this.friendItemAdapter.notifyDataSetChanged();
        this.textView.setVisibility(View.GONE);
        // Added after the clear above, so a new search starts its history with only its own first
        // URL.
        this.loadedPages.add(url);
        new FriendCall(context).searchFriends(url, keyWord, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> friends) {
                // Results are appended, so for a following page they land after the rows of the
                // pages already shown.
                friendItems.addAll(friends);
                friendItemAdapter.notifyDataSetChanged();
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
                // Overwrites the link of the previous page, so the scroll listener always follows
                // the newest one.
                more = url;
            }
        });
    }

}
