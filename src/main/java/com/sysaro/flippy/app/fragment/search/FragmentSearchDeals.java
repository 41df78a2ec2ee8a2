/*
 * Shows deal search results in a vertical list and reacts to local broadcasts that drive liking,
 * commenting and buying of those deals. onCreateView reads the saved keyword and asks DealCall for
 * the first page. The search callback keeps the next-page URL in more, and the scroll listener
 * requests that URL once, when the last item is fully visible. The receiver, registered in onStart
 * and removed in onStop, edits DealsFeed entries in feedItems in place and notifies the adapter
 * for each changed position. A single-buy signal either redeems a free deal at once or opens the
 * payment dialog, and later begin, purchased or failed signals set or clear started_processing on
 * the matching deal.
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
import android.widget.Toast;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.GlobalVariables;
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

public class FragmentSearchDeals extends Fragment {

    private AppTracking appTracking;
    private BaseAdapter baseAdapter;
    /**
     * Only broadcasts with this action reach the receiver, because onStart builds its filter from
     * this value.
     */
    private String ACTION = "FLIPPY.CAMPUS";

    private TextView textView;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Shared backing list of the adapter: it is changed in place so the adapter sees each change.
     * It holds Object, so lookups such as findDealWithId check the type of each entry.
     */
    private List<Object> feedItems;
    /**
     * Next-page URLs already requested from the scroll listener. A URL is added before its request
     * starts, so further scroll events during that request do not send it again.
     */
    private ArrayList<String> loadedPages;

    /**
     * Next-page URL from the last response. While it is empty the scroll listener never loads
     * more.
     */
    private String more = "";
    /**
     * First-page search endpoint, used for the initial load and for every new keyword.
     */
    private String url = GlobalVariables.getBaseUrl() + "deal_search/";

    /**
     * Current search keyword. getData sends nothing while it is empty.
     */
    private String text = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_deals, container, false);
        context = getActivity();
        RecyclerView recList = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        textView = (TextView) view.findViewById(R.id.textView);
        // Starts hidden, and nothing in this class makes it visible again.
        textView.setVisibility(View.GONE);

        textView.setText("No deals");

        recList.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recList.setLayoutManager(linearLayoutManager);
        // Created before the adapter because the adapter is built over this same list.
        feedItems = new ArrayList<>();

        appTracking = new AppTracking(getActivity());

        baseAdapter = new BaseAdapter(getActivity(), feedItems);
        recList.setAdapter(baseAdapter);

        loadedPages = new ArrayList<>();

        recList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // Checked on every scroll state change. Example: with 10 items, a fully visible
                // last index of 9 equals size - 1, so if more is non-empty and not yet in
                // loadedPages it is requested; a later event with the same more is skipped.
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == feedItems.size() - 1 && !more.isEmpty() && !loadedPages.contains(more)) {
                    loadedPages.add(more);
                    Mics.showToast(context, "Loading more ...", false);
                    getData(more, true);
                }

                // When scrolling stops, the first visible deal is reported as viewed. With an
                // empty list, both the position and size - 1 are -1, so the check fails and get is
                // not called.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    if (position < feedItems.size() - 1) {
                        Object object = feedItems.get(position);
                        if (object instanceof DealsFeed) {
                            DealsFeed dealsFeed = (DealsFeed) object;
                            DealCall dealCall = new DealCall(context);
                            dealCall.viewDeal(dealsFeed.feed_id);
                        }
                    }
                }
            }
        });

        // The initial keyword comes from default shared preferences. isMore is false, so the first
        // result replaces the list.
        text = PreferenceManager.getDefaultSharedPreferences(context).getString("keyword", "");
        getData(url, false);

        return view;
    }

    /**
     * url is either the first-page endpoint or a stored next-page URL. isMore decides whether the
     * results are appended or replace the list.
     */
    private void getData(String url, final boolean isMore) {
        if (!text.isEmpty()) {
            DealCall dealCall = new DealCall(context);
            dealCall.searchDeal(text, url, new DealsInterface() {
                @Override
                public void onReceivedNextUrl(String url) {
                    // Overwrites more, so the scroll listener's next load uses this URL.
                    more = url;
                }

                @Override
                public void onReceivedDeals(List<DealsFeed> dealsFeed) {
                    // A fresh search discards old results, while paging appends to them.
                    if (!isMore) {
                        feedItems.clear();
                    }
                    feedItems.addAll(dealsFeed);
                    baseAdapter.notifyDataSetChanged();
                }

                @Override
                public void onReceivedDeal(DealsFeed dealsFeed) {

                }

                @Override
                public void onRequestEnded() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(String error) {

                }

                @Override
                public void onReceivedDetail(String detail) {

                }
            });
        }
    }

    /**
     * One intent can carry several flags. Each block below is checked on its own, in this order.
     */
    private SignalReceiver receiver = new SignalReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            super.onReceive(context, intent);

            boolean isSearch = intent.getBooleanExtra("isSearch", false);
            if (isSearch) {
                // The new keyword replaces text even if empty. An empty keyword then also stops
                // later getData calls, including paging.
                text = intent.getStringExtra("keyword");
                if (!text.isEmpty()) {
                    getData(url, false);
                }
            }

            boolean isDealLike = intent.getBooleanExtra("IS_DEAL_LIKE", false);
            boolean isDealComment = intent.getBooleanExtra("IS_DEAL_COMMENT", false);
            boolean isSingleBuying = intent.getBooleanExtra("IS_SINGLE_BUYING", false);
            boolean isBuyingBegin = intent.getBooleanExtra("IS_BUYING_BEGIN", false);
            boolean isBuyingEnd = intent.getBooleanExtra("IS_BUYING_END", false);
            boolean isBuyingFailed = intent.getBooleanExtra("IS_BUYING_FAILED", false);
            boolean isDealPurchased = intent.getBooleanExtra("IS_DEAL_PURCHASED", false);

            // Purchase finished: clears the processing state and marks the deal claimed, but only
            // if a deal with that ID is in the list.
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

            // Only shows a toast. No deal state is changed here.
            if (isBuyingEnd) {
                Toast.makeText(context, "Request interrupted, check your internet connection", Toast.LENGTH_LONG).show();
            }

            // Clears the processing state and shows the failure toast only when the deal is found.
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

            if (isDealLike) {
                // The position from the intent (0 if absent) indexes feedItems directly and is
                // cast to DealsFeed. The like count changes only locally.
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

            // Digits and dots are kept from new_price. Example: "Price 12.50" becomes "12.50",
            // which parses to 12.5 and opens the payment dialog; "0.00" parses to 0 and redeems at
            // once with quantity 1 and empty number, telco and code.
            if (isSingleBuying) {
                final int position = intent.getIntExtra("position", 0);
                final DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

                String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
                Double priceDouble = Double.parseDouble(priceNumber);

                boolean requireVerifiedUsers = dealsFeed.require_verified_users;
                boolean isVerified = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_VERIFIED", false);

                // A deal that needs verified users shows the verification prompt instead of any
                // purchase when the saved IS_VERIFIED flag is false.
                if (requireVerifiedUsers && !isVerified) {
                    showVerificationPrompt();
                } else {
                    if (priceDouble == 0) {
                        DealCall dealCall = new DealCall(context);
                        dealCall.redeemDeal(dealsFeed, 1, "", "", "", false);
                    } else {
                        startPayment(dealsFeed);
                    }
                }
            }
        }
    };

    /**
     * Scans the list in order and compares feed_id without regard to case. It returns the first
     * match, skips entries that are not deals, and returns null when nothing matches.
     */
    private DealsFeed findDealWithId(String id) {
        for (Object object : feedItems) {
            if (object instanceof DealsFeed) {
                DealsFeed dealsFeed = (DealsFeed) object;
                if (id.equalsIgnoreCase(dealsFeed.feed_id)) {
                    return dealsFeed;
                }
            }
        }

        return null;
    }

    /**
     * Opens the buy dialog. Only a mobile-money choice tracks that event and redeems, with the
     * quantity, number, telco, code and delivery choice from the dialog. DEAL_PAYMENT_INIT is
     * tracked as soon as the dialog is shown, before any choice.
     */
    private void startPayment(final DealsFeed dealsFeed) {
        BuyInitDialog buyInitDialog = new BuyInitDialog();
        buyInitDialog.showDialog(getActivity(), dealsFeed, new DialogClickListener() {
            @Override
            public void onMobileClick(String number, int quantity, String telco, String code, boolean hasDelivery) {
                String TAG_PAY_INIT = "DEAL_PAYMENT_INIT_MOBILE_MONEY";
                appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);
                DealCall dealCall = new DealCall(context);
                dealCall.redeemDeal(dealsFeed, quantity, number, telco, code, hasDelivery);
            }

            @Override
            public void onOtherNumber() {

            }
        });

        String TAG_PAY_INIT = "DEAL_PAYMENT_INIT";
        appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);
    }

    /**
     * Marks the deal as processing so its row redraws in that state. Only a deal with a non-zero
     * parsed price also shows the processing notice.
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
     * Opens the comment dialog for the deal at position. When the dialog reports done, the comment
     * count rises by one locally and that row is redrawn.
     */
    private void startComment(final int position) {
        final DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

        CommentDialog commentDialog = new CommentDialog();
        commentDialog.showDialog(getActivity(), dealsFeed, new CommentDialogClickListener() {
            @Override
            public void onDone() {
                dealsFeed.no_of_comments += 1;
                baseAdapter.notifyItemChanged(position, dealsFeed);
            }
        });
    }

    private void showVerificationPrompt() {
        Mics.showVerificationPrompt(context);
    }

    /**
     * Unregistering here pairs with onStart, so signals are handled only while the fragment is
     * started.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, screenIntentFilter);
    }
}
