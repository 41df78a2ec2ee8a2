/*
 * Runs the messenger screen: a two-tab ViewPager for the message list and friend selection, plus a
 * RecyclerView of friends filled page by page through FriendCall. It starts with the paginated
 * suggested-friends URL; each reply is appended to friendItems and the next-page URL is kept in
 * more. A search switches to searchFriends, whose next page goes into nextSearchUrl. A scroll
 * listener requests the next page for whichever mode is active once the list end is visible, and
 * loadedPages stops any page URL being requested twice. It also starts SubscriptionService for the
 * blocked list when no "blocked" preference is stored, and records usage for the screen and for
 * each selected tab.
 */
package com.sysaro.flippy.app.core.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.chat.FriendChatAdapter;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.fragment.messenger.FragmentMessageList;
import com.sysaro.flippy.app.fragment.messenger.FragmentMessenger;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.SubscriptionService;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.font.SetTypeFace;
import com.sysaro.flippy.app.util.ui.TabUtility;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class Messenger extends Base {

    private static final String TAG = "DEALS_DIRECT_MESSENGER";
    private DataOperation dataOperation;
    private Context context;
    private RecyclerView recList;
    private ProgressBar progressBar;
    private User user;
    private DrawerLayout drawerLayout;
    /**
     * Layout metrics, refreshed on every scroll-state change and used only by the end-of-list test
     * in the scroll listener.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Next page of the current search as reported by FriendCall; empty until a search reply
     * supplies one.
     */
    private String nextSearchUrl = "";
    private LinearLayout linearLayout;
    private TextView textViewTitle;
    private AppTracking appTracking;
    private AutoCompleteTextView editTextSearch;
    private ImageView imageViewDone;
    private List<FriendItem> friendItems;
    private FriendChatAdapter friendItemAdapter;
    /**
     * Set true by the first search and never set back, so from then on scrolling pages through
     * nextSearchUrl instead of more.
     */
    private boolean isSearch = false;
    /**
     * more holds the next page of the suggested list; searchWord is the last trimmed query, reused
     * when scrolling loads further search pages.
     */
    private String more = "", searchWord = "";
    /**
     * Shared by both modes and never cleared, so a URL already requested through scrolling is not
     * requested again during this activity's life.
     */
    private ArrayList<String> loadedPages;
    /**
     * Last selected tab index; being static, it is shared by every instance of this activity.
     */
    private static int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textViewTitle.setText("Messenger");
        SetTypeFace typeFace = new SetTypeFace(this);
        Typeface face = typeFace.getLight();
        editTextSearch.setTypeface(face);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dataOperation = new DataOperation(this);
        context = this;
        user = dataOperation.getUser();
        appTracking = new AppTracking(this);
        loadedPages = new ArrayList<>();
        recList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(linearLayoutManager);
        // The adapter is given this list instance itself, so later code changes it in place and
        // calls notifyDataSetChanged rather than replacing it.
        friendItems = new ArrayList<>();

        friendItemAdapter = new FriendChatAdapter(context, friendItems);
        recList.setAdapter(friendItemAdapter);

        // First page of suggestions; its follow-up URL arrives through onReceivedNextUrl into
        // more.
        getFriends(GlobalVariables.getSuggestFriendsPaginated(user.user_id));

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                visibleItemCount = linearLayoutManager.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                pastVisibleItems = linearLayoutManager.findFirstVisibleItemPosition();

                // Load the next page once the end of the list is reached
                if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {

                    if (isSearch) {
                        if (!nextSearchUrl.isEmpty()) {
                            // This condition fires on every scroll-state change at the end of the
                            // list. loadedPages records the URLs already requested so the same
                            // page is not fetched twice. An empty nextSearchUrl/more URL means there is no
                            // further page.
                            if (!loadedPages.contains(nextSearchUrl)) {
                                loadedPages.add(nextSearchUrl);
                                Mics.showToast(context, "Loading more ...", false);
                                getFriends(nextSearchUrl, searchWord, true);
                            }
                        }
                    } else {
                        // Suggested-friends mode uses the same guard pattern with more instead of
                        // nextSearchUrl.
                        if (!more.isEmpty()) {
                            if (!loadedPages.contains(more)) {
                                loadedPages.add(more);
                                Mics.showToast(context, "Loading more ...", false);
                                getFriends(more);
                            }
                        }
                    }
                }
            }
        };

        recList.addOnScrollListener(scrollListener);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Messages"));
        tabLayout.addTab(tabLayout.newTab().setText("Select Friends"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager gets the tab count, 2 here, so getItem only sees positions 0 and 1.
        final MessengerPager adapter = new MessengerPager(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);
        // Swipes move the tab indicator; the tab listener below handles the other direction, tab
        // taps moving the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                position = tab.getPosition();
                viewPager.setCurrentItem(position);
                recordTabs(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returns true, consuming the event, only when a non-empty search was started.
                boolean result = false;
                // If the action is the keyboard search button
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Remove white space
                    searchWord = v.getText().toString().trim();
                    if (!searchWord.isEmpty()) {
                        result = true;
                        // isScrolling false makes this a fresh search that clears the list before
                        // results arrive.
                        getFriends(GlobalVariables.getUserSearch(), searchWord, false);
                    }
                }

                return result;
            }
        });

        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done button runs the same search path as the keyboard search action.
                searchWord = editTextSearch.getText().toString().trim();
                if (!searchWord.isEmpty()) {
                    getFriends(GlobalVariables.getUserSearch(), searchWord, false);
                }
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key also yields "" here, so both cases start the service with isBlockedList
        // set.
        String value = pref.getString("blocked", "");
        if (value.isEmpty()) {
            Intent manage = new Intent(context, SubscriptionService.class);
            manage.putExtra("isBlockedList", true);
            context.startService(manage);
        }

        TabUtility tabUtility = new TabUtility();
        tabUtility.setTabFonts(tabLayout, context);
        appTracking.trackUsage(TAG, TAG, TAG, TAG);
        // The tabs were added before the listener was attached, so the tab shown first is recorded
        // explicitly here.
        recordTabs(0);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_messenger;
    }

    @Override
    protected void setUpWidget() {
        editTextSearch = (AutoCompleteTextView) findViewById(R.id.editTextSearch);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        imageViewDone = (ImageView) findViewById(R.id.imageViewDone);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        recList = (RecyclerView) findViewById(R.id.recList);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        linearLayout = (LinearLayout) findViewById(R.id.noFriends);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }

    /**
     * Maps pager position 0 to FragmentMessageList and 1 to FragmentMessenger, giving each its
     * position under "POSITION".
     */
    public class MessengerPager extends FragmentPagerAdapter {
        int mNumOfTabs;

        public MessengerPager(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putInt("POSITION", position);
            switch (position) {
                case 0:
                    fragment = new FragmentMessageList();
                    break;
                case 1:
                    fragment = new FragmentMessenger();
                    break;
            }
            // Only positions 0 and 1 produce a fragment, so mNumOfTabs must not go above 2.
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }


    /**
     * The local TAG hides the class field; position 1 records the buddies tag, and any other
     * position records the chat tag.
     */
    private void recordTabs(int position) {
        String TAG = "DEALS_FRAGMENT_CHAT";
        if (position == 0) {
            TAG = "DEALS_FRAGMENT_CHAT";
        } else if (position == 1) {
            TAG = "DEALS_FRAGMENT_BUDDIES";
        }
        appTracking.trackUsage(TAG, TAG, TAG, TAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_messenger, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete) {
            // Deletes the locally stored chat buddies, then finishes and relaunches with the same
            // intent so the screen rebuilds from the emptied data.
            dataOperation.deleteChatBuddies();
            finish();
            startActivity(getIntent());
        } else if (id == R.id.action_more) {
            // The drawer is opened from the end edge, matching Gravity.END.
            drawerLayout.openDrawer(Gravity.END);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Loads suggested friends and always appends, so it serves both the first page and later pages
     * reached by scrolling.
     */
    private void getFriends(String url) {
        progressBar.setVisibility(View.VISIBLE);
        new FriendCall(context).getFriends(url, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> friendList) {
                friendItems.addAll(friendList);
                friendItemAdapter.notifyDataSetChanged();
                // Show the empty view when there are no friends
                if (friendItems.isEmpty())
                    linearLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onReceivedFriend(FriendItem friendItems) {

            }

            // Errors and detail messages are not shown to the user by this screen.
            @Override
            public void onReceivedError(String message) {

            }

            @Override
            public void onReceivedDetail(String message) {

            }

            @Override
            public void onRequestEnded() {
                // The spinner is hidden only through this callback.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedNextUrl(String nextUrl) {
                // An empty value stops further suggested pages from being requested by the scroll
                // listener.
                more = nextUrl;
            }
        });
    }

    /**
     * Runs a search: a new query clears the list and notifies at once so old rows vanish before
     * the reply, while isScrolling true appends the next page.
     */
    private void getFriends(String url, String word, final boolean isScrolling) {
        isSearch = true;
        if (!isScrolling)
            friendItems.clear();

        friendItemAdapter.notifyDataSetChanged();

        progressBar.setVisibility(View.VISIBLE);
        new FriendCall(context).searchFriends(url, word, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> friendList) {
                friendItems.addAll(friendList);
                friendItemAdapter.notifyDataSetChanged();
                // Show the empty view when there are no friends
                if (friendItems.isEmpty())
                    linearLayout.setVisibility(View.VISIBLE);
                else
                    linearLayout.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedFriend(FriendItem friendItems) {

            }

            @Override
            public void onReceivedError(String message) {

            }

            @Override
            public void onReceivedDetail(String message) {

            }

            @Override
            public void onRequestEnded() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedNextUrl(String nextUrl) {
                // Later scroll loads for this query read this value together with searchWord.
                nextSearchUrl = nextUrl;
            }
        });
    }


}
