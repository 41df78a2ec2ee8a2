/*
 * Shows a vertically scrolling deals feed: deals stored locally are shown first, then refreshed
 * and paged from the network through DealCall. feedItems is one mixed list shared with
 * BaseAdapter. It holds DealsFeed entries plus inserted rows: a FriendList, a DealList of service
 * deals, an invite Announcement and an upload-prompt string. A local broadcast receiver, live
 * between onStart and onStop, applies likes, comments, buy progress, purchases and scroll requests
 * to that list. Start-up runs loadFromDataBase(true), then getDeals(false), then
 * loadFromDataBase(false), which adds the friend, invite or lesson, and service rows.
 */
package com.sysaro.flippy.app.fragment.base;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.profile.EditProfile;
import com.sysaro.flippy.app.dialog.BuyInitDialog;
import com.sysaro.flippy.app.dialog.CommentDialog;
import com.sysaro.flippy.app.dialog.CommentDialogClickListener;
import com.sysaro.flippy.app.dialog.DialogClickListener;
import com.sysaro.flippy.app.interfaces.DealsInterface;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.item.DealList;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.item.FriendList;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeal extends Fragment {

    private static String TAG = "DEALS_SCROLL";
    private BaseAdapter baseAdapter;
    /**
     * The same list instance is given to BaseAdapter, so every change here must be followed by a
     * notify call, and positions carried in broadcasts index into this list.
     */
    private List<Object> feedItems;
    private RelativeLayout fragmentContainer;
    private LinearLayoutManager linearLayoutManager;
    /**
     * URLs already requested. Only the scroll listener checks it, to stop the same page being
     * fetched twice; it is never cleared, so a page URL seen once is not paged again.
     */
    private List<String> loadedPages;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    /**
     * The only action the receiver is registered for.
     */
    private String ACTION = "FLIPPY.CAMPUS";
    /**
     * Next-page URL reported by the deals request; while it is empty, scrolling never triggers
     * another page load.
     */
    private String more = "";
    private String serviceUrl = GlobalVariables.getBaseUrl() + "services_deals/";
    private AppTracking appTracking;
    private User user;
    /**
     * Keeps the service-deals row from being requested again once a request has succeeded;
     * swipe-to-refresh resets it so the row is fetched anew.
     */
    private boolean loadedServices = false;

    /**
     * One broadcast may set several flags; each block below is checked on its own, in this order.
     */
    private SignalReceiver receiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            boolean isScroll = intent.getBooleanExtra("IS_SCROLL", false);
            boolean isDealLike = intent.getBooleanExtra("IS_DEAL_LIKE", false);
            boolean isDealComment = intent.getBooleanExtra("IS_DEAL_COMMENT", false);
            boolean isSingleBuying = intent.getBooleanExtra("IS_SINGLE_BUYING", false);
            boolean isBuyingBegin = intent.getBooleanExtra("IS_BUYING_BEGIN", false);
            boolean isLesson = intent.getBooleanExtra("IS_LESSON", false);
            boolean isBuyingEnd = intent.getBooleanExtra("IS_BUYING_END", false);
            boolean isBuyingFailed = intent.getBooleanExtra("IS_BUYING_FAILED", false);
            boolean isDealPurchased = intent.getBooleanExtra("IS_DEAL_PURCHASED", false);

            // A finished purchase clears the processing state and marks the deal claimed. An
            // unknown ID changes nothing, but the ID extra must be present because findDealWithId
            // calls equalsIgnoreCase on it.
            if (isDealPurchased) {
                String id = intent.getStringExtra("ID");
                DealsFeed dealsFeed = findDealWithId(id);
                if (dealsFeed != null) {
                    int position = feedItems.indexOf(dealsFeed);
                    dealsFeed.started_processing = false;
                    dealsFeed.has_claimed = true;

                    baseAdapter.notifyItemChanged(position);
                }
            }

            // Needs no ID; it only informs the user, and leaves any deal still marked as
            // processing.
            if (isBuyingEnd) {
                Toast.makeText(context, "Request interrupted, check your internet connection", Toast.LENGTH_LONG).show();
            }

            if (isBuyingFailed) {
                String id = intent.getStringExtra("ID");
                DealsFeed dealsFeed = findDealWithId(id);
                if (dealsFeed != null) {
                    int position = feedItems.indexOf(dealsFeed);
                    dealsFeed.started_processing = false;

                    baseAdapter.notifyItemChanged(position);

                    Toast.makeText(context, "Request failed, try again later", Toast.LENGTH_LONG).show();
                }
            }

            // The TYPE extra must be present whenever IS_SCROLL is set; only "DEAL", in any letter
            // case, scrolls this feed.
            if (isScroll) {
                String type = intent.getStringExtra("TYPE");
                if (type.equalsIgnoreCase("DEAL")) {
                    scrollToTop();
                }
            }

            // Position defaults to 0 when absent, and the item there must be a DealsFeed or the
            // cast fails; the like is reflected locally with no request made here.
            if (isDealLike) {
                int position = intent.getIntExtra("position", 0);
                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);
                dealsFeed.has_liked = true;
                dealsFeed.no_of_likes++;
                baseAdapter.notifyItemChanged(position, dealsFeed);
            }

            if (isDealComment) {
                int position = intent.getIntExtra("position", 0);
                startComment(position);
            }
            if (isBuyingBegin) {
                String id = intent.getStringExtra("ID");
                showBuyStart(id);
            }
            if (isLesson) {
                removeEditProfile();
            }


            // The price is cleaned to digits and dots, so "Price: 12.50" becomes "12.50" and
            // parses to 12.5. A price with no digits leaves an empty string and parseDouble
            // throws. Verification is checked before price; a zero price is redeemed at once with
            // quantity 1 and blank phone details, any other price opens the payment dialog.
            if (isSingleBuying) {
                int position = intent.getIntExtra("position", 0);
                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

                String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");

                Double priceDouble = Double.parseDouble(priceNumber);
                boolean requireVerifiedUsers = dealsFeed.require_verified_users;
                boolean isVerified = PreferenceManager.getDefaultSharedPreferences(context).
                        getBoolean("IS_VERIFIED", false);
                if (requireVerifiedUsers && !isVerified) {
                    showVerificationPrompt();
                } else {
                    if (priceDouble == 0) {
                        new DealCall(context).redeemDeal(dealsFeed, 1,
                                "", "", "", false);
                    } else {
                        startPayment(dealsFeed);
                    }
                }
            }

        }
    };

    @Override
    public void onStop() {
        // Pairs with the registration in onStart; broadcasts sent while the fragment is stopped
        // are not received.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The prompt string is removed by equality, so the first matching string row is dropped; no
     * row is removed if there is none.
     */
    private void removeEditProfile() {
        // Drops the lesson card before opening the profile editor as a new profile.
        feedItems.remove(context.getString(R.string.upload_prompt));
        baseAdapter.notifyDataSetChanged();

        Intent intent = new Intent(context, EditProfile.class);
        intent.putExtra("isNew", true);
        context.startActivity(intent);
    }

    private void showVerificationPrompt() {
        Mics.showVerificationPrompt(context);
    }

    /**
     * The position is captured when the dialog opens; if rows are inserted before onDone runs, the
     * refresh targets that old index.
     */
    private void startComment(final int position) {
        final DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);
        CommentDialog commentDialog = new CommentDialog();
        commentDialog.showDialog(getActivity(), dealsFeed, new CommentDialogClickListener() {
            @Override
            public void onDone() {
                dealsFeed.no_of_comments++;
                baseAdapter.notifyItemChanged(position, dealsFeed);
            }
        });

    }

    /**
     * Marks the deal as processing so its row can show progress, and shows the processing notice
     * only for a non-zero price, using the same price cleaning as the single-buy path.
     */
    private void showBuyStart(String id) {
        DealsFeed dealsFeed = findDealWithId(id);
        if (dealsFeed != null) {
            int position = feedItems.indexOf(dealsFeed);
            dealsFeed.started_processing = true;
            baseAdapter.notifyItemChanged(position);

            String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");

            Double priceDouble = Double.parseDouble(priceNumber);
            if (priceDouble != 0) {
                Mics.showNotice(context, "Flippy Campus Purchase", getString(R.string.processing_message));
            }

        }
    }

    /**
     * Linear scan that skips non-deal rows and returns the first deal whose feed_id matches
     * case-insensitively, or null when none does.
     */
    private DealsFeed findDealWithId(String id) {
        for (Object dealsFeed : feedItems) {
            if (dealsFeed instanceof DealsFeed) {
                DealsFeed feed = ((DealsFeed) dealsFeed);
                if (id.equalsIgnoreCase(feed.feed_id)) {
                    return feed;
                }
            }
        }

        return null;
    }

    /**
     * Records one usage event when the dialog opens and a second when mobile money is chosen; the
     * redeem call then gets the quantity, numbers, telco and delivery choice from the dialog.
     */
    private void startPayment(final DealsFeed dealsFeed) {
        BuyInitDialog buyInitDialog = new BuyInitDialog();
        buyInitDialog.showDialog(getActivity(), dealsFeed, new DialogClickListener() {
            @Override
            public void onMobileClick(String number, int quantity, String telco,
                                      String currentNumber, boolean hasDelivery) {
                final String TAG_PAY_INIT = "DEAL_PAYMENT_INIT_MOBILE_MONEY";
                appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT,
                        TAG_PAY_INIT, TAG_PAY_INIT);
                new DealCall(context).redeemDeal(dealsFeed, quantity,
                        number, telco, currentNumber, hasDelivery);

            }

            @Override
            public void onOtherNumber() {
            }
        });

        final String TAG_PAY_INIT = "DEAL_PAYMENT_INIT";
        appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deal, container, false);

        fragmentContainer = (RelativeLayout) view.findViewById(R.id.fragmentContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The context, tracker and user are set here; the receiver, onResume and the loaders all
        // assume onCreateView has already run.
        context = getActivity();
        appTracking = new AppTracking(getActivity());
        user = new DataOperation(context).getUser();

        feedItems = new ArrayList<>();
        loadedPages = new ArrayList<>();

        baseAdapter = new BaseAdapter(getActivity(), feedItems);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.activity_main_swipe_refresh_layout);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(baseAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load the next page once the fifth-last item becomes visible
                int lastPosition = feedItems.size() - 5;
                int positionScrollable = linearLayoutManager.findLastVisibleItemPosition();
                if (positionScrollable >= lastPosition) {
                    appTracking.trackUsage(TAG, TAG, TAG, TAG);
                    if (!feedItems.isEmpty() && !more.isEmpty()) {
                        // The URL is recorded before the request starts, so repeated scroll events
                        // during loading do not fetch the same page again.
                        if (!loadedPages.contains(more)) {
                            loadedPages.add(more);
                            getDeals(true, more);
                        }
                    }
                }

                // When scrolling stops, the deal at the top of the screen is reported as viewed.
                // The last row is excluded, and an empty list fails the check since size minus one
                // is -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

                    if (firstVisiblePosition < feedItems.size() - 1) {
                        Object object = feedItems.get(firstVisiblePosition);

                        if (object instanceof DealsFeed) {
                            DealsFeed dealsFeed = (DealsFeed) object;
                            new DealCall(context).viewDeal(dealsFeed.feed_id);
                        }
                    }


                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh rebuilds the feed through getDeals(false), which reloads from the
                // database and then re-adds the friend, invite and service rows.
                loadedServices = false;
                getDeals(false, GlobalVariables.getDeals());
            }
        });


        loadFromDataBase(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // IS_REFRESHING is cleared only when deals arrive, so a flag still set on resume causes a
        // full reload.
        boolean isRefreshing = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_REFRESHING", false);
        boolean isInvite = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_INVITE", false);
        if (isRefreshing) {
            loadFromDataBase(true);
        }
        if (isInvite) {
            // Assumes the invite announcement sits at index 0; this throws if the list is empty.
            feedItems.remove(0);
            baseAdapter.notifyDataSetChanged();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_INVITE", false).apply();
        }
    }

    /**
     * Replaces the list with stored deals. With isNew the spinner starts and the first page is
     * requested. Without it, the extra rows are requested, and each one is inserted below the
     * visible area when its reply arrives.
     */
    private void loadFromDataBase(boolean isNew) {
        List<DealsFeed> dealsFeeds = new DataOperation(context).getDeals();

        feedItems.clear();
        feedItems.addAll(dealsFeeds);

        baseAdapter.notifyDataSetChanged();

        if (isNew) {
            swipeRefreshLayout.setRefreshing(true);
            // Recorded so scroll paging never requests the first page URL.
            loadedPages.add(GlobalVariables.getDeals());
            getDeals(false, GlobalVariables.getDeals());
        } else {
            getFriendsData(GlobalVariables.getSuggestFriends(user.user_id));
            getInviteStatus();

            getServiceDeals(serviceUrl);

        }
    }

    /**
     * The upload prompt is added only when the user has no avatar and the feed holds more than two
     * items; it goes in as the second row.
     */
    private void addLesson() {
        if ((user.avatar == null || user.avatar.isEmpty()) && feedItems.size() > 2) {
            feedItems.add(1, context.getString(R.string.upload_prompt));
            baseAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Paged results are appended straight from the callback. A first-page result is not taken from
     * the callback list; instead the feed is rebuilt from DataOperation.getDeals().
     */
    private void getDeals(final boolean isMore, String url) {
        new DealCall(context).getDeals(isMore, url, new DealsInterface() {
            @Override
            public void onRequestEnded() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedNextUrl(String url) {
                // Keeps the latest next-page URL, which the scroll listener then uses.
                more = url;
            }

            @Override
            public void onReceivedDetail(String message) {

            }

            @Override
            public void onReceivedDeal(DealsFeed deal) {

            }

            @Override
            public void onReceivedDeals(List<DealsFeed> deals) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().
                        putBoolean("IS_REFRESHING", false).apply();
                if (isMore) {
                    feedItems.addAll(deals);
                    baseAdapter.notifyDataSetChanged();
                } else {
                    loadFromDataBase(false);
                }
            }
        });
    }

    private void getFriendsData(String url) {
        new FriendCall(context).getFriends(url, new FriendsInterface() {
            @Override
            public void onReceivedFriend(FriendItem friendItem) {

            }

            @Override
            public void onReceivedFriends(List<FriendItem> friends) {
                // A suggestions row is added only for two or more friends.
                if (friends.size() >= 2) {
                    int position = getInsertPosition();
                    FriendList friendList = new FriendList(friends);
                    feedItems.add(position, friendList);
                    baseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReceivedNextUrl(String url) {

            }

            @Override
            public void onReceivedDetail(String message) {

            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onRequestEnded() {

            }
        });
    }

    private void getInviteStatus() {

        // A stored count of 0 or any odd value shows the lesson prompt and skips the invite check.
        // An even non-zero count such as 4 runs checkInvite; success resets it to 0 and puts the
        // announcement first.
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt("count", 0);
        if (count == 0 || count % 2 != 0) {
            addLesson();
            return;
        }
        new FriendCall(context).checkInvite(new GenericInterface() {
            @Override
            public void onReceivedSuccess(Announcement announcement) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("count", 0).apply();
                feedItems.add(0, announcement);
                baseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String message) {

            }

            @Override
            public void onRequestEnded() {

            }
        });

    }

    private void getServiceDeals(String url) {
       // The URL is recorded in loadedPages each time a request starts, but loadedServices only
       // becomes true when deals arrive, so a failed request can be retried.
       if (!loadedServices) {
            loadedPages.add(url);
            new DealCall(context).getServiceDeals(url, new DealsInterface() {
                @Override
                public void onReceivedDeal(DealsFeed deal) {

                }

                @Override
                public void onReceivedDeals(List<DealsFeed> deals) {
                    loadedServices = true;
                    // An empty result still sets loadedServices, so no empty DealList row is added
                    // and the request is not repeated.
                    if (!deals.isEmpty()) {
                        DealList dealsList = new DealList(deals);
                        feedItems.add(getInsertPosition(), dealsList);
                        baseAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onReceivedError(String error) {

                }

                @Override
                public void onReceivedNextUrl(String url) {

                }

                @Override
                public void onReceivedDetail(String message) {

                }

                @Override
                public void onRequestEnded() {
                    // Both loaders stop the same spinner, whichever request finishes first.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }

    }

    public void willBeDisplayed() {
        // The null check covers calls that arrive before onCreateView has bound the views.
        if (fragmentContainer != null) {
            Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            fragmentContainer.startAnimation(fadeIn);
        }
    }

    public void willBeHidden() {
        if (fragmentContainer != null) {
            Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            fragmentContainer.startAnimation(fadeOut);
        }
    }


    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Inserts just below the screen: if rows 0 to 3 are visible the result is 4. With nothing
     * visible, findLastVisibleItemPosition gives -1 and the result is 0.
     */
    private int getInsertPosition() {
        return linearLayoutManager.findLastVisibleItemPosition() + 1;
    }
}
