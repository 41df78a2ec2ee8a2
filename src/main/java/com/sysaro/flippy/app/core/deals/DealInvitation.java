/*
 * Lets the user pick friends to invite to a deal and send the invitation. onCreate wires up
 * search, paging, pull-to-refresh and the send button, then starts loading the signed-in user's
 * friends through getData. Rows select and deselect friends by local broadcasts. signalReceiver
 * turns each broadcast into changes to feedItems and feedSelected, and it listens only between
 * onResume and onPause. feedItems backs the adapter and is shared by getData, which appends pages,
 * and getFriends, which replaces the rows with search results, while more holds the next page URL
 * that either reply can set.
 */
package com.sysaro.flippy.app.core.deals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class DealInvitation extends AppCompatActivity {
    private static final String TAG = "DEALS_INVITATION";
    private static final String TAG_SCROLL = "DEALS_INVITATION_SCROLL";
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Backs baseAdapter directly, so each change must be followed by a notify call before the list
     * redraws. Its entries are cast to FriendItem by position in the receiver.
     */
    private List<Object> feedItems;
    private BaseAdapter baseAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    /**
     * Next-page URLs already requested by scrolling. Scroll-state changes fire repeatedly near the
     * end, and this list makes each page load once; refresh empties it.
     */
    private List<String> loadedPages;
    /**
     * URL of the next page to request; while it is empty, scrolling loads nothing.
     */
    private String more = "";
    private EditText editText;
    private Button buttonFollow;
    /**
     * Friends marked for the invitation. Only signalReceiver adds or removes entries, and neither
     * refresh nor search clears it, so a selection made before a new search is still sent.
     */
    private List<FriendItem> feedSelected;
    /**
     * The same action string is used by DealServices; the boolean extras, not the action, tell
     * which change a broadcast asks for.
     */
    private String ACTION = "FLIPPY.CAMPUS";
    private RelativeLayout fragmentContainer;
    private String noInviteesMessage = "No suggestion available now, start by searching";
    private TextView textView;


    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            // Both flags are read from one intent and handled independently, select first, then
            // deselect.
            boolean isInvite = intent.getBooleanExtra("IS_INVITE", false);
            boolean isRemoveInvite = intent.getBooleanExtra("IS_REMOVE_INVITE", false);

            if(isInvite) {
                // A missing position falls back to 0, the first row, and the entry there is cast
                // to FriendItem.
                int position = intent.getIntExtra("position", 0);
                FriendItem friendItem = (FriendItem) feedItems.get(position);
                friendItem.isAdded = true;

                baseAdapter.notifyItemChanged(position);
                feedSelected.add(friendItem);
            }

            if(isRemoveInvite) {
                int position = intent.getIntExtra("position", 0);
                FriendItem friendItem = (FriendItem) feedItems.get(position);
                friendItem.isAdded = false;

                baseAdapter.notifyItemChanged(position);
                // List.remove drops only the first entry equal to friendItem.
                feedSelected.remove(friendItem);
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so row broadcasts sent while the screen is
        // paused are not received.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(signalReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);

        LocalBroadcastManager.getInstance(context).registerReceiver(signalReceiver, intentFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_deal_invitation);

        // setUpWidget finds the views, so it must run after setContentView and before
        // recyclerView, editText or the other views are used below.
        setUpWidget();

        // The deal to invite to; the send button's listener hands it to sendInvite.
        final String id = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");

        context = this;
        feedItems = new ArrayList<>();
        feedSelected = new ArrayList<>();
        loadedPages = new ArrayList<>();
        // The adapter is given feedItems itself, so later additions and clears show once notified.
        baseAdapter = new BaseAdapter(this,feedItems);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(baseAdapter);
        final AppTracking appTracking = new AppTracking(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Paging starts once the last visible item is fifth from the end or further down.
                // For example, with 20 items, position 15 or later must be the last one visible
                // when the scroll state changes.
                int lastPosition = feedItems.size() - 5;
                int positionScrollable = linearLayoutManager.findLastVisibleItemPosition();

                if(positionScrollable >= lastPosition) {
                    appTracking.trackUsage(TAG_SCROLL, TAG_SCROLL, TAG_SCROLL, TAG_SCROLL);

                    // Loads only when rows exist, a next URL is known and it has not been
                    // requested yet. The URL is recorded before the request, so scroll events
                    // during the request do not repeat it.
                    if(!feedItems.isEmpty() && !more.isEmpty() && !loadedPages.contains(more) ) {
                        loadedPages.add(more);
                        getData(more);
                    }
                }
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard search action is handled; other actions return false and go to
                // default handling. Unlike typing, this searches whatever the length of the text,
                // even empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handled = true;
                    String query = v.getText().toString();

                    Mics.hideKeyboard(DealInvitation.this);
                    getFriends(GlobalVariables.getUserSearch(), query, false);
                }
                return handled;
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String query = String.valueOf(s);
                // Searches on each change once the text has three or more characters, so typing
                // "anna" sends one search for "ann" and another for "anna". Shortening below three
                // sends nothing and leaves the last results shown.
                if(query.length() > 2) {
                    getFriends(GlobalVariables.getUserSearch(), query, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        buttonFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite(id);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the first page of friends in place of the list.
                feedItems.clear();
                loadedPages.clear();
                baseAdapter.notifyDataSetChanged();
                more = GlobalVariables.getUserFriends(new DataOperation(context).getUser().user_id);
                getData(more);
            }
        });

        // Shows the spinner for the first load; getData's onRequestEnded hides it.
        swipeRefreshLayout.setRefreshing(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Sizes the container in pixels from the screen. A 1080 by 1920 display gives 980 wide and
        // 1520 high.
        fragmentContainer.getLayoutParams().height = height - 400;
        fragmentContainer.getLayoutParams().width = width - 100;

        // The friends are the signed-in user's; id is the deal's.
        more = GlobalVariables.getUserFriends(new DataOperation(context).getUser().user_id);
        getData(more);

        appTracking.trackUsage(TAG, TAG, TAG, TAG);

    }

    protected void setUpWidget() {
        recyclerView = (RecyclerView)  findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        editText = (EditText) findViewById(R.id.editText);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        buttonFollow = (Button) findViewById(R.id.buttonFollow);

        fragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);
        textView = (TextView) findViewById(R.id.textView);
    }

    /**
     * Appends each page to feedItems, which only a refresh clears. After every response, including errors,
     * the empty-state text is shown while the list is still empty. onReceivedNextUrl moves more to
     * the following page.
     */
    private void getData(String url) {

        new FriendCall(context).getFriends(url, new FriendsInterface() {

            @Override
            public void onReceivedFriends(List<FriendItem> friendItems) {
                feedItems.addAll(friendItems);
                baseAdapter.notifyDataSetChanged();

                // Checks the whole list, not just this page, so a later empty page keeps earlier
                // rows and hides the message.
                if(feedItems.isEmpty()) {
                    textView.setText(noInviteesMessage);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedFriend(FriendItem friendItem) {

            }

            @Override
            public void onReceivedError(String s) {
                if(feedItems.isEmpty()) {
                    textView.setText(noInviteesMessage);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedDetail(String s) {
                if(feedItems.isEmpty()) {
                    textView.setText(noInviteesMessage);
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestEnded() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedNextUrl(String s) {
                // Sets the URL the scroll listener requests next.
                more = s;
            }
        });
    }

    /**
     * Sends every friend in feedSelected as an invitee for dealId. The button stays disabled from
     * the request until onRequestEnded, which keeps a second tap from sending while one request is
     * running.
     */
    private void sendInvite(String dealId) {
        if(feedSelected.isEmpty()) {
            Toast.makeText(context, "Select friends to invite", Toast.LENGTH_LONG).show();
        } else {

            buttonFollow.setEnabled(false);
            swipeRefreshLayout.setRefreshing(true);
            new FriendCall(context).sendInviteToBuy(feedSelected, dealId, new GenericInterface() {
                @Override
                public void onReceivedSuccess(Announcement announcement) {
                    Toast.makeText(context, "Invitation send successfully", Toast.LENGTH_LONG).show();

                    // Records in the default shared preferences that a group buy was started; the
                    // screen then closes.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_GROUP_BUY_INIT", true).apply();

                    finish();
                }

                @Override
                public void onReceivedError(String s) {
                    // On either error the screen stays open, the selection kept, so the user can
                    // try again.
                    Mics.showNotice(context, "Invite Error", s);
                }

                @Override
                public void onReceivedDetail(String s) {
                    Mics.showNotice(context, "Invite Error", s);
                }

                @Override
                public void onRequestEnded() {
                    buttonFollow.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Searches for query at url and shows the results in place of the list. With isMore false,
     * which every call in this class passes, the rows are cleared at once, so old results
     * disappear while the request runs. Errors only stop the spinner and do not show the
     * empty-state text.
     */
    private void getFriends(String url, String query, final boolean isMore) {


        if(!isMore) {
            feedItems.clear();
        }

        baseAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(true);

        new FriendCall(context).searchFriends(url, query, new FriendsInterface() {

            @Override
            public void onReceivedFriends(List<FriendItem> friendItems) {
                // A new search's reply replaces the rows, so replies of searches still in flight
                // don't add to each other.
                if(!isMore) {
                    feedItems.clear();
                }
                feedItems.addAll(friendItems);
                baseAdapter.notifyDataSetChanged();

                if(feedItems.isEmpty()) {
                    // Search results use their own empty message, different from the one for the
                    // friends list.
                    textView.setText("No invitees available now");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedFriend(FriendItem friendItem) {

            }

            @Override
            public void onReceivedError(String s) {

            }

            @Override
            public void onReceivedDetail(String s) {

            }

            @Override
            public void onRequestEnded() {

                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedNextUrl(String s) {
                // A search reply can set more too, so later scrolling loads through getData from
                // the URL the search returned.
                more = s;
            }
        });
    }

}
