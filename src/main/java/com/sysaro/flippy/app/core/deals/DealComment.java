/*
 * Shows one deal followed by its reviews in a single RecyclerView list, and lets the user post
 * comments, page through older reviews, share the deal to Facebook and start buying it. onCreate
 * requests the deal and the first review page at the same time; the deal is inserted at position 0
 * and review pages are appended after it. Scrolling to the end requests the next page URL kept in
 * `more`. Likes, comment removal and purchase progress arrive as local broadcasts with the
 * FLIPPY.CAMPUS action, which are handled only between onResume and onPause.
 */
package com.sysaro.flippy.app.core.deals;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.CommentCall;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.dialog.BuyInitDialog;
import com.sysaro.flippy.app.dialog.DialogClickListener;
import com.sysaro.flippy.app.interfaces.CommentInterface;
import com.sysaro.flippy.app.interfaces.DealsInterface;
import com.sysaro.flippy.app.item.CommentItem;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.ArrayList;
import java.util.List;

public class DealComment extends Base {

    private EditText editTextComment;
    private Button imageButtonAddComment;
    private ProgressBar progressBarLoad;
    private AppCompatCheckBox checkBoxHideName;
    private BaseAdapter baseAdapter;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private List<Object> feedItems;
    private Context context;
    private AppTracking appTracking;
    private User user;
    /**
     * Taken from the launching intent's "id" extra and used in every deal and review request.
     */
    private String itemId = "";
    /**
     * Page URLs already requested, so the scroll listener never fetches the same page twice.
     */
    private ArrayList<String>loadedPages;
    /**
     * URL of the next review page to fetch; an empty value stops further paging.
     */
    private String more = "";
    /**
     * Stays null until getDeal answers; share, comment counting and the invite prompt check it
     * before use.
     */
    private DealsFeed dealsFeed;


    private void showVerificationPrompt() {
        Mics.showVerificationPrompt(context);
    }

    /**
     * Strips every character except digits and dots from the price, so "GHS 12.50" becomes "12.50"
     * and parses to 12.5. Only a non-zero price shows the processing notice. A price with no
     * digits leaves an empty string, which parseDouble rejects with a NumberFormatException.
     */
    private void showBuyStart(String id) {
        DealsFeed dealsFeed = findDealWithId(id);
        if(dealsFeed != null){
            String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
            Double priceDouble = Double.parseDouble(priceNumber);
            if(priceDouble != 0){
                Mics.showNotice(context,"Flippy Campus Purchase",getString(R.string.processing_message));
            }
        }
    }

    /**
     * Linear scan that skips non-deal rows and matches the id ignoring case. As a side effect it
     * marks the match as processing and refreshes its row, so every caller also flips that flag;
     * it returns null when nothing matches.
     */
    private DealsFeed findDealWithId(String id) {
        DealsFeed deal = null;
        for (Object feed: feedItems){
            if(!(feed instanceof DealsFeed))continue;
            deal = (DealsFeed) feed;
            if(id.equalsIgnoreCase(deal.feed_id)){
                int position = feedItems.indexOf(deal);
                deal.started_processing = true;
                baseAdapter.notifyItemChanged(position);
                return deal;
            }
        }
        return null;
    }

    /**
     * Only the mobile-money choice sends a redeem request, passing the quantity, phone number and
     * payment details the dialog collected.
     */
    private void startPayment(DealsFeed dealsFeed){
        BuyInitDialog buyInitDialog = new BuyInitDialog();
        buyInitDialog.showDialog(this, dealsFeed, new DialogClickListener() {
            @Override
            public void onMobileClick(String phoneNumber,int quantity, String paymentName,String paymentCode,boolean isAddressReq) {
                String TAG_PAY_INIT = "DEAL_PAYMENT_INIT_MOBILE_MONEY";
                appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);
                new DealCall(context).redeemDeal(dealsFeed, quantity, phoneNumber, paymentName, paymentCode, isAddressReq);
            }

            @Override
            public void onOtherNumber() {

            }
        });
        // Tracked as soon as the dialog is shown, before the user picks anything.
        String TAG_PAY_INIT = "DEAL_PAYMENT_INIT";
        appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // Must be set before loadUser, which builds its DataOperation from this field.
        this.context = this;
        this.user = loadUser();
        itemId = intent.getStringExtra("id");
        // The adapter is built on this same list, so every later add or remove must be followed by
        // a notify call on the adapter.
        feedItems = new ArrayList<>();
        appTracking = new AppTracking(this);
        loadedPages = new ArrayList<>();
        baseAdapter = new BaseAdapter(this, feedItems);
        // Nothing in this class assigns the widgets except setUpWidget, so it must have run before
        // super.onCreate returns.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(true);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(baseAdapter);

        imageButtonAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = editTextComment.getText().toString();
                // Only a zero-length comment is rejected; whitespace-only text is still sent.
                if (comment.isEmpty()) {
                    editTextComment.setError("Say something first");
                } else {
                    String userName = DealComment.this.user.first_name + " " + DealComment.this.user.last_name;
                    // With the box checked, the global hidden name replaces the user's first and
                    // last name in both the local row and the request.
                    if (checkBoxHideName.isChecked())
                        userName = GlobalVariables.getHiddenName();
                    addComment(comment, userName);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on each scroll state change; with the deal and 20 comments loaded,
                // lastItemPosition is 20 and paging starts only once row 20 is visible.
                int lastItemPosition = feedItems.size() - 1;
                if (linearLayoutManager.findLastVisibleItemPosition() == lastItemPosition) {
                    //Load more items if not empty
                    if (!more.isEmpty()) {
                        // getComments also records the URL, so it is stored twice; contains() is
                        // unaffected by the duplicate.
                        if (!loadedPages.contains(more)) {
                            loadedPages.add(more);
                            Mics.showToast(context, "Loading more ...", false);
                            getComments(more);
                        }
                    }
                }
            }
        });

        // The callback manager must exist before the share dialog is registered, and it only
        // receives results through onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                String shareTag = "FACEBOOK_SHARE";
                appTracking.trackUsage(shareTag, shareTag, shareTag);
                // A successful share sets the CHECK_POINT preference flag.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("CHECK_POINT", true).apply();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Log.e("FACEBOOK", e.toString());
            }
        });

        // The two requests run in parallel; if reviews arrive first, the deal is still inserted at
        // position 0 above them.
        getItem(itemId);
        // The first page URL is the deals base URL plus the item id plus "/reviews/".
        more = GlobalVariables.getDeals() + itemId + "/reviews/";
        getComments(more);
        appTracking.trackUsage("DEALS_COMMENT", "DEALS_COMMENT", "DEALS_COMMENT", "DEALS_COMMENT");

    }


    /**
     * The only action the receiver's filter accepts.
     */
    private String ACTION = "FLIPPY.CAMPUS";

    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // Each flag is read on its own, so one intent can trigger several branches, handled in
            // the order below.
            boolean isRemoveComment = intent.getBooleanExtra("isRemoveComment", false);
            boolean isSingleBuying = intent.getBooleanExtra("IS_SINGLE_BUYING", false);
            boolean isBuyingBegin = intent.getBooleanExtra("IS_BUYING_BEGIN", false);
            boolean isDealLike = intent.getBooleanExtra("IS_DEAL_LIKE", false);
            boolean isBuyingEnd = intent.getBooleanExtra("IS_BUYING_END", false);
            boolean isBuyingFailed = intent.getBooleanExtra("IS_BUYING_FAILED", false);
            boolean isDealPurchased = intent.getBooleanExtra("IS_DEAL_PURCHASED", false);
            // findDealWithId first sets started_processing to true; this branch then clears it and
            // marks the deal as claimed.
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
            if (isBuyingEnd) {
                Toast.makeText(context, "Request interrupted, check your internet connection", Toast.LENGTH_LONG).show();
            }
            if (isBuyingFailed) {
                Toast.makeText(context, "Request failed, try again later", Toast.LENGTH_LONG).show();
            }

            if (isDealLike) {
                // A missing position defaults to 0, which is the deal row once it has loaded.
                int position = intent.getIntExtra("position", 0);
                DealsFeed deal = (DealsFeed) feedItems.get(position);
                deal.has_liked = true;
                deal.no_of_likes += 1;
                baseAdapter.notifyItemChanged(position, deal);
            }
            // The removal request is sent and the row is dropped locally without waiting for a
            // reply. The deal's comment count is then lowered and row 0 redrawn to show it.
            if (isRemoveComment) {
                int position = intent.getIntExtra("position", 0);
                Object comment = feedItems.get(position);
                if (comment instanceof CommentItem) {
                    CommentItem commentItem = (CommentItem) feedItems.get(position);
                    new DealCall(context).removeDealReview(itemId, commentItem.getId());
                    feedItems.remove(position);
                    baseAdapter.notifyItemRemoved(position);
                    dealsFeed.no_of_comments -= 1;
                    baseAdapter.notifyItemChanged(0);

                }
            }
            if (isBuyingBegin) {
                String id = intent.getStringExtra("ID");
                showBuyStart(id);
            }
            // Verification is read from the IS_VERIFIED preference. A price like "0.00" parses to
            // 0.0 and is redeemed at once with quantity 1 and empty payment details; any other
            // price opens the payment dialog.
            if (isSingleBuying) {
                int position = intent.getIntExtra("position", 0);
                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);
                String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
                Double priceDouble = Double.parseDouble(priceNumber);
                boolean requireVerifiedUsers = dealsFeed.require_verified_users;
                boolean isVerified = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_VERIFIED",false);
                if(requireVerifiedUsers && !isVerified){
                    showVerificationPrompt();
                }else {
                    if (priceDouble == 0) {
                        new DealCall(context).redeemDeal(dealsFeed, 1, "", "", "", false);
                    }else{
                        startPayment(dealsFeed);
                    }
                }
            }

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Broadcasts sent while the activity is paused are not received.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(signalReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // Registered again on every resume, paired with the unregister in onPause.
        LocalBroadcastManager.getInstance(context).registerReceiver(signalReceiver, intentFilter);
        startBuyingAfterInvite();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is what lets the Facebook share callbacks registered in onCreate fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flag is read and then cleared whatever its value, so the prompt shows at most once each
     * time the flag is set.
     */
    private void startBuyingAfterInvite() {
        boolean isBuying = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("IS_GROUP_BUY_INIT", false);
        if (isBuying) {
            showPromptNotice();
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("IS_GROUP_BUY_INIT", false).apply();
    }

    private User loadUser() {
        DataOperation dataOperation = new DataOperation(context);
        return dataOperation.getUser();
    }

    /**
     * On success the deal is stored and inserted at position 0. An error or detail message shows a
     * toast and closes the activity. In every case the request's end hides the progress bar.
     */
    private void getItem(String id) {
        new DealCall(context).getDeal(id, new DealsInterface() {
            @Override
            public void onReceivedDeals(List<DealsFeed> deals) {

            }

            @Override
            public void onReceivedDeal(DealsFeed deal) {
                dealsFeed = deal;
                feedItems.add(0,deal);
                baseAdapter.notifyItemInserted(0);
            }

            @Override
            public void onReceivedError(String error) {
                Toast.makeText(context,error, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onReceivedDetail(String message) {
                Toast.makeText(context,message, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onReceivedNextUrl(String next) {

            }

            @Override
            public void onRequestEnded() {
                progressBarLoad.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_deal_comments;
    }

    @Override
    protected void setUpWidget() {
        editTextComment = (EditText) findViewById(R.id.editTextComment);
        imageButtonAddComment = (Button) findViewById(R.id.imageButtonAddComment);
        progressBarLoad = (ProgressBar) findViewById(R.id.progressBarLoad);
        checkBoxHideName = (AppCompatCheckBox) findViewById(R.id.checkBoxHideName);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.comments);
    }

    /**
     * Appends each page to the end of the list, so pages stay in request order, and takes the next
     * page URL from onReceivedNextUrl. Errors and detail messages are ignored here.
     */
    private void getComments(String getMore) {
        loadedPages.add(getMore);
        new DealCall(context).getDealReview(getMore, new CommentInterface() {
            @Override
            public void onReceivedComments(List<CommentItem> comment) {
                feedItems.addAll(comment);
                baseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onReceivedComment(CommentItem comment) {

            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String message) {

            }

            @Override
            public void onReceivedNextUrl(String next) {
                more = next;
            }

            @Override
            public void onRequestEnded() {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.deal_comment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the share item is handled here; other items, such as home, go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returned = true;
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_share) {
            shareContent();
        } else {
            returned = super.onOptionsItemSelected(item);
        }

        return returned;
    }

    /**
     * An empty image URL falls back to sharing the title and content as plain text.
     */
    private void shareContent() {
        if (dealsFeed == null) {
            Toast.makeText(context, "Fail to share deal", Toast.LENGTH_LONG).show();
        } else {
            String imageUrl = Mics.getDealImage(dealsFeed);
            if (!imageUrl.isEmpty())
                startSharing(imageUrl);
            else
                Mics.shareText(this, dealsFeed.title + "\n" + dealsFeed.content);
        }
    }

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Glide decodes the image into a bitmap first, because the photo share needs bitmap data. The
     * share content carries the photo with the title as caption, a fixed hashtag and a ref built
     * from the deal URL. When the Facebook dialog cannot show it, the text share is used instead.
     */
    private void startSharing(String imageUrl) {
        Toast.makeText(context, "Preparing to share ...", Toast.LENGTH_LONG).show();
        Glide.with(context).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (resource == null) {
                    Mics.showToast(context, "Sharing failed", true);
                } else {

                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(resource)
                            .setCaption(dealsFeed.title)
                            .build();

                    ShareHashtag hashtag = new ShareHashtag.Builder()
                            .setHashtag("#FlippyDeals")
                            .build();


                    ShareContent content = new ShareMediaContent.Builder()
                            .addMedium(photo)
                            .setRef(GlobalVariables.getDeals() + dealsFeed.feed_id + "/")
                            .setShareHashtag(hashtag)
                            .build();

                    if (shareDialog.canShow(content)) {
                        shareDialog.show(content);
                    } else {
                        Mics.shareText(DealComment.this, dealsFeed.title + "\n" + dealsFeed.content);
                    }
                }
            }
        });


    }

    /**
     * Inserts the comment into the list and bumps the count before the request is sent, so the new
     * row appears with no server round trip. The time label is the literal "now".
     */
    private void addComment(String comment, String userName) {

        User user = new DataOperation(context).getUser();
        CommentItem commentItem = new CommentItem(user.user_id, user.avatar, "", comment, userName, "now");
        Mics.hideKeyboard(this);
        // The deal itself sits at position 0 once it has arrived, so the new comment goes right
        // below it
        feedItems.add(dealsFeed == null ? 0 : 1, commentItem);
        baseAdapter.notifyDataSetChanged();
        editTextComment.setText("");
        // Redraws row 1 with the deal as payload right after the full refresh above.
        baseAdapter.notifyItemChanged(1, dealsFeed);
        recyclerView.scrollToPosition(1);
        // The count changes only when the deal has loaded, but row 0 is redrawn either way.
        if (dealsFeed != null)
            dealsFeed.no_of_comments += 1;
        baseAdapter.notifyItemChanged(0);
        new CommentCall(context).sendComment(comment, userName, itemId);
    }


    /**
     * Shown after an invite flow; the Ok button starts payment only when the deal has already
     * loaded.
     */
    public void showPromptNotice() {
        new MaterialDialog.Builder(context)
                .title("Hurray")
                .content("You can gain more points by buying now.")
                .cancelable(true)
                .contentLineSpacing(1.2f)
                .positiveText("Ok")
                .buttonRippleColor(ContextCompat.getColor(context, R.color.flippy_accent_color))
                .negativeColor(ContextCompat.getColor(context, R.color.flippy_light_header))
                .positiveColor(ContextCompat.getColor(context, R.color.flippy_orange))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Pays for the deal once it has arrived.
                        if (dealsFeed != null) {
                            startPayment(dealsFeed);
                        }
                    }
                }).show();
    }
}
