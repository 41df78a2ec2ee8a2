/*
 * Shows a paged, pull-to-refresh list of deals fetched from a URL passed in the launching intent,
 * and reacts to local broadcasts about likes, comments and purchases of those deals. onCreate
 * builds the list and requests the first page. getData appends each page to feedItems and stores
 * the next-page URL in more, which the scroll listener requests once the user nears the end;
 * loadedPages keeps a page from being requested twice. The SignalReceiver, registered only between
 * onResume and onPause, finds deals by position or by id and updates the shared feedItems and
 * adapter. It sends a buy to direct redemption, a verification prompt or the payment dialog.
 */
package com.sysaro.flippy.app.core.deals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.dialog.BuyInitDialog;
import com.sysaro.flippy.app.dialog.CommentDialog;
import com.sysaro.flippy.app.dialog.CommentDialogClickListener;
import com.sysaro.flippy.app.dialog.DialogClickListener;
import com.sysaro.flippy.app.interfaces.DealsInterface;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class Deals extends Base {

    private static final String TAG = "DEALS_EVENTS";
    private static final String TAG_SCROLL = "DEALS_EVENTS_SCROLL";
    /**
     * Backing list shared with baseAdapter; it holds Object and the code here casts entries to
     * DealsFeed, so the adapter shows changes only after a notify call.
     */
    private List<Object> feedItems;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private TextView textView, textViewTitle;
    private BaseAdapter baseAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * URLs already requested, checked by the scroll listener so one page is not fetched twice;
     * cleared on refresh.
     */
    private List<String> loadedPages;
    /**
     * Only broadcasts with this action reach signalReceiver, through the filter built in onResume.
     */
    private String ACTION = "FLIPPY.CAMPUS";
    /**
     * URL of the next page to load; replaced by the intent URL in onCreate and by each response's
     * next URL, and an empty value stops scrolling from loading more.
     */
    private String more = GlobalVariables.getDeals();
    private AppTracking appTracking;
    private RelativeLayout fragmentContainer;

    /**
     * Handles every broadcast of ACTION; one intent can carry several flags, and they are
     * processed in the order below, each reading its own extras.
     */
    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            boolean isSingleBuying = intent.getBooleanExtra("IS_SINGLE_BUYING", false);
            boolean isBuyingBegin = intent.getBooleanExtra("IS_BUYING_BEGIN", false);
            boolean isDealLike = intent.getBooleanExtra("IS_DEAL_LIKE", false);
            boolean isDealComment = intent.getBooleanExtra("IS_DEAL_COMMENT", false);
            boolean isBuyingEnd = intent.getBooleanExtra("IS_BUYING_END", false);
            boolean isBuyingFailed = intent.getBooleanExtra("IS_BUYING_FAILED", false);

            boolean isDealPurchased = intent.getBooleanExtra("IS_DEAL_PURCHASED", false);

            if (isDealPurchased) {
                // A purchase is matched by deal id rather than position, so the row is still found
                // if the list has shifted; findDealWithId also marks the deal as processing.
                final String id = intent.getStringExtra("ID");
                DealsFeed dealsFeed = findDealWithId(id);
                if (dealsFeed != null) {
                    int position = feedItems.indexOf(dealsFeed);
                    dealsFeed.has_claimed = true;
                    baseAdapter.notifyItemChanged(position);
                }
            }

            if (isBuyingEnd) {
                Toast.makeText(context, "Request interrupted, check your internet connection", Toast.LENGTH_LONG).show();
            }

            if (isBuyingFailed) {
                Toast.makeText(context, "Request failed, try again later", Toast.LENGTH_LONG).show();
            }

            if (isDealLike) {
                // The position extra defaults to 0, so a like intent without it updates the first
                // row; the entry at that position must be a DealsFeed for the cast to succeed.
                int position = intent.getIntExtra("position", 0);
                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);
                dealsFeed.has_liked = true;
                // The deal is passed as a payload, which reaches the adapter's bind call for that
                // row.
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

            if (isSingleBuying) {
                int position = intent.getIntExtra("position", 0);
                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

                // Keeps only digits and dots, so a price such as "GHS 12.50" becomes "12.50" and
                // parses to 12.5.
                String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
                Double priceDouble = Double.parseDouble(priceNumber);

                boolean requireVerifiedUsers = dealsFeed.require_verified_users;
                // Verification status comes from the default shared preferences and is false when
                // never stored.
                boolean isVerified = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_VERIFIED", false);
                // A deal that requires verified users is blocked for unverified ones before the
                // price is considered.
                if (requireVerifiedUsers && !isVerified) {
                    showVerificationPrompt();
                } else {
                    // Free deals are redeemed directly, paid ones go through the payment dialog
                    if (priceDouble == 0.0) {
                        // Free redemption uses quantity 1, an empty number, provider and country
                        // code, and no delivery.
                        new DealCall(context).redeemDeal(dealsFeed, 1, "", "", "", false);
                    } else {
                        startPayment(dealsFeed);
                    }
                }
            }
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_deals;
    }

    @Override
    protected void setUpWidget() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        textView = (TextView) findViewById(R.id.textView);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        fragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.events);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept so the listeners and callbacks below can reach the activity as a Context.
        context = this;

        feedItems = new ArrayList<>();
        loadedPages = new ArrayList<>();
        // The adapter is given feedItems itself, so later addAll and clear calls change what it
        // shows once it is notified.
        baseAdapter = new BaseAdapter(this, feedItems);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setAdapter(baseAdapter);
        textView.setVisibility(View.GONE);

        appTracking = new AppTracking(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                final int LIMIT = 5;

                // Load the next page once the item LIMIT positions before the end, or a later one, is the last visible one
                int lastPosition = feedItems.size() - LIMIT;
                int positionScrollable = linearLayoutManager.findLastVisibleItemPosition();
                // With 20 items the trigger position is 15: position 15 or later fires, and only on
                // a scroll state change.
                if (positionScrollable >= lastPosition) {
                    appTracking.trackUsage(TAG_SCROLL, TAG_SCROLL, TAG_SCROLL, TAG_SCROLL);
                    // An empty list never triggers paging, since the first page comes from
                    // onCreate or onRefresh; an empty more means no next page is known.
                    if (!feedItems.isEmpty() && !more.isEmpty()) {
                        if (!loadedPages.contains(more)) {
                            // Recording the URL before the request means repeated scroll events
                            // during the load do not send it again.
                            loadedPages.add(more);
                            getData(more);
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads the first page in place of the list.
                feedItems.clear();
                loadedPages.clear();
                baseAdapter.notifyDataSetChanged();
                // Rebuilds the first-page URL from the intent, because more may now hold a later
                // page.
                more = GlobalVariables.getBaseUrl() + getIntent().getStringExtra("url");
                getData(more);
            }
        });
        // Shows the spinner for the first load; onRequestEnded hides it.
        swipeRefreshLayout.setRefreshing(true);

        more = GlobalVariables.getBaseUrl() + getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        textViewTitle.setText(title);

        getData(more);

        appTracking.trackUsage(TAG, TAG, TAG, TAG);
    }

    /**
     * Requests one page and appends its deals to feedItems; the response's next URL replaces more,
     * and onRequestEnded stops the refresh spinner.
     */
    private void getData(String url) {

        // Records the current more, which every caller here also passes as url, so the page counts
        // as loaded.
        loadedPages.add(more);

        DealCall dealCall = new DealCall(context);
        dealCall.getDeals(true, url, new DealsInterface() {
            @Override
            public void onReceivedDeals(List<DealsFeed> deals) {

                feedItems.addAll(deals);
                baseAdapter.notifyDataSetChanged();

                // The empty message appears only when the whole list is still empty after
                // appending, not when a later page returns nothing.
                if (feedItems.isEmpty()) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText("No result available now");
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedDeal(DealsFeed deal) {

            }

            @Override
            public void onReceivedDetail(String error) {

            }

            @Override
            public void onReceivedError(String message) {

            }

            @Override
            public void onReceivedNextUrl(String next) {
                more = next;
            }

            @Override
            public void onRequestEnded() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Opens the comment dialog for the deal at position; when the user finishes, the local comment
     * count goes up by one and the row is refreshed without refetching.
     */
    private void startComment(final int position) {
        final DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);
        CommentDialog commentDialog = new CommentDialog();
        commentDialog.showDialog(this, dealsFeed, new CommentDialogClickListener() {
            @Override
            public void onDone() {
                dealsFeed.no_of_comments = dealsFeed.no_of_comments + 1;
                baseAdapter.notifyItemChanged(position, dealsFeed);
            }
        });
    }

    private void showVerificationPrompt() {
        Mics.showVerificationPrompt(context);
    }

    /**
     * Shows a processing notice for a paid deal whose id is in the list; free deals and unknown
     * ids show nothing, though a found deal is still marked as processing by findDealWithId.
     */
    private void showBuyStart(String id) {
        DealsFeed dealsFeed = findDealWithId(id);

        if (dealsFeed != null) {
            String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
            Double priceDouble = Double.parseDouble(priceNumber);
            if (priceDouble != 0.0) {
                Mics.showNotice(context, "Flippy Campus Purchase", getString(R.string.processing_message));
            }
        }
    }

    /**
     * Linear search for the first DealsFeed whose feed_id matches id, ignoring case. On a match it
     * sets started_processing and refreshes that row, so every caller marks the deal. Returns null
     * when nothing matches.
     */
    private DealsFeed findDealWithId(String id) {
        for (Object o : feedItems) {
            if (o instanceof DealsFeed) {
                DealsFeed dealsFeed = (DealsFeed) o;
                String dealId = dealsFeed.feed_id;
                if (id.equalsIgnoreCase(dealId)) {
                    int position = feedItems.indexOf(dealsFeed);

                    dealsFeed.started_processing = true;
                    baseAdapter.notifyItemChanged(position);

                    return dealsFeed;
                }
            }
        }

        return null;
    }

    /**
     * Shows the purchase dialog; choosing mobile money redeems the deal with the entered quantity,
     * number, provider, country code and delivery flag.
     */
    private void startPayment(final DealsFeed dealsFeed) {
        BuyInitDialog buyInitDialog = new BuyInitDialog();
        buyInitDialog.showDialog(this, dealsFeed, new DialogClickListener() {
            @Override
            public void onMobileClick(String number, int quantity, String provider, String countryCode, boolean hasDelivery) {
                final String TAG_PAY_INIT = "DEAL_PAYMENT_INIT_MOBILE_MONEY";
                appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);
                new DealCall(context).redeemDeal(dealsFeed, quantity, number, provider, countryCode, hasDelivery);
            }

            @Override
            public void onOtherNumber() {

            }

        });

        // This event is tracked as soon as the dialog is shown, whether or not the user goes on to
        // pay.
        final String TAG_PAY_INIT = "DEAL_PAYMENT_INIT";
        appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here, paired with registering in onResume, means broadcasts are handled
        // only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(signalReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        LocalBroadcastManager.getInstance(context).registerReceiver(signalReceiver, intentFilter);
    }
}
