/*
 * Shows another member's profile header and a paged list of that member's deals, and keeps that
 * list in step with deal broadcasts. onCreate reads the member id, loads the first deals page
 * through getData and the profile through getUserData. getUserData then leads to showView,
 * getCommunity and updateUI for the campus name and image. The scroll listener and pull-to-refresh
 * share the next-page URL in more and the requested URLs in loadedPages with getData. The
 * receiver, registered in onResume and removed in onStop, updates rows for likes, comments and
 * purchase states, and starts a purchase through the verification prompt, direct redemption or the
 * payment dialog.
 */
package com.sysaro.flippy.app.core.profile;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.api.CampusCall;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.dialog.BuyInitDialog;
import com.sysaro.flippy.app.dialog.CommentDialog;
import com.sysaro.flippy.app.dialog.CommentDialogClickListener;
import com.sysaro.flippy.app.dialog.DialogClickListener;
import com.sysaro.flippy.app.interfaces.DealsInterface;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.Community;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.mics.ImagePreview;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.GlideCircleTransform;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberDetail extends Base {

    /**
     * TAG is used as every argument of the tracking event sent when the list nears its end.
     */
    private static String TAG = "DEALS_MEMBER_PROFILE";
    private ImageView imageViewCampus, imageViewVerificationStatus;
    private TextView textViewName, textViewPoints, textViewFriends, textViewGroups, textViewSchool, textViewProgram;
    private CircleImageView imageViewProfilePic;
    private Button buttonFollow, buttonMessage;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    /**
     * The launching intent, kept because the menu item and message button reuse it, so its
     * original extras such as memberId travel on to the next screen.
     */
    private Intent intent;
    /**
     * Stays null until the profile request returns, which is why the full-screen menu item checks
     * it first.
     */
    private FriendItem friendItemIn;
    private User user;
    private AppTracking appTracking;
    /**
     * more holds the URL of the next deals page to request; it starts at the member's first page
     * and is replaced by each next URL the server reports. ACTION is the only broadcast action the
     * receiver is registered for.
     */
    private String more = GlobalVariables.getBaseUrl() + "user_deals/", ACTION="FLIPPY.CAMPUS";
    private BaseAdapter baseAdapter;
    /**
     * The same list the adapter draws, so every change to it here must be followed by a notify
     * call for the rows to match.
     */
    private List<Object> feedItems;
    /**
     * Page URLs already requested; the scroll listener checks it so one page is not fetched twice.
     */
    private List<String> loadedPages;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Listens for deal events from elsewhere in the app. Each flag is checked on its own, so one
     * broadcast carrying several flags runs several of the blocks below, in this order.
     */
    private SignalReceiver receiver = new SignalReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            boolean IS_DEAL_LIKE = intent.getBooleanExtra("IS_DEAL_LIKE", false);
            boolean IS_DEAL_COMMENT = intent.getBooleanExtra("IS_DEAL_COMMENT", false);
            boolean IS_SINGLE_BUYING = intent.getBooleanExtra("IS_SINGLE_BUYING", false);
            boolean IS_BUYING_BEGIN = intent.getBooleanExtra("IS_BUYING_BEGIN", false);
            boolean IS_BUYING_END = intent.getBooleanExtra("IS_BUYING_END", false);
            boolean IS_BUYING_FAILED = intent.getBooleanExtra("IS_BUYING_FAILED", false);
            boolean IS_DEAL_PURCHASED = intent.getBooleanExtra("IS_DEAL_PURCHASED", false);

            // A completed purchase ends the in-progress state set by showBuyStart and marks the
            // deal claimed; a deal not in this member's feed is ignored.
            if (IS_DEAL_PURCHASED) {

                String id = intent.getStringExtra("ID");

                DealsFeed dealsFeed = findDealWithId(id);
                if (dealsFeed != null) {

                    int position = feedItems.indexOf(dealsFeed);

                    dealsFeed.started_processing = false;
                    dealsFeed.has_claimed = true;
                    baseAdapter.notifyItemChanged(position);

                }

            }

            if (IS_BUYING_END) {
                Toast.makeText(context, "Request interrupted, check your internet connection", Toast.LENGTH_LONG).show();
            }

            // A failed purchase only clears the in-progress state and leaves the claimed flag as
            // it was; no toast appears when the deal is not in this feed.
            if (IS_BUYING_FAILED) {

                String id = intent.getStringExtra("ID");

                DealsFeed dealsFeed = findDealWithId(id);
                if (dealsFeed != null) {

                    int position = feedItems.indexOf(dealsFeed);

                    dealsFeed.started_processing = false;
                    baseAdapter.notifyItemChanged(position);

                    Toast.makeText(context, "Request failed, try again later", Toast.LENGTH_LONG).show();

                }

            }

            if (IS_DEAL_LIKE) {

                // Like, comment and single-buy events address the row by position, defaulting to
                // 0, and the item there is cast to DealsFeed, so the sender's position must point
                // at a deal in this same list.
                int position = intent.getIntExtra("position", 0);

                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

                // The like is counted locally without a new fetch; passing the deal as payload
                // lets the adapter update just that row.
                dealsFeed.has_liked = true;
                dealsFeed.no_of_likes++;

                baseAdapter.notifyItemChanged(position, dealsFeed);

            }

            if (IS_DEAL_COMMENT) {

                int position = intent.getIntExtra("position", 0);

                startComment(position);

            }

            if (IS_BUYING_BEGIN) {

                String id = intent.getStringExtra("ID");
                showBuyStart(id);

            }

            if (IS_SINGLE_BUYING) {

                int position = intent.getIntExtra("position", 0);
                DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

                // Check if the user is verified and show prompts accordingly
                String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
                // Every character other than digits and the dot is stripped before parsing, so a
                // price such as "Now 12.50" becomes "12.50" and parses to 12.5.
                Double priceDouble = Double.parseDouble(priceNumber);

                boolean require_verification = dealsFeed.require_verified_users;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The stored IS_VERIFIED flag defaults to false, so a user with no stored value is
                // treated as unverified and gets the prompt for deals that require verification.
                boolean isVerified = sharedPreferences.getBoolean("IS_VERIFIED", false);

                if (require_verification && !isVerified) {

                    showVerificationPrompt();

                } else {

                    // A price of zero skips the payment dialog and redeems one unit straight away
                    // with no number, network or code and no delivery; any other price opens
                    // BuyInitDialog.
                    if(priceDouble == 0){
                        new DealCall(context).redeemDeal(dealsFeed, 1, "", "", "", false);
                    } else {
                        startPayment(dealsFeed);
                    }

                }

            }

        }

    };

    @Override
    public void onStop() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);

        // Only broadcasts with the FLIPPY.CAMPUS action reach the receiver. A resume without a
        // stop keeps it registered once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    private void showVerificationPrompt() {
        Mics.showVerificationPrompt(context);
    }

    /**
     * Opens the comment dialog for the deal at position; when the dialog reports done, the local
     * comment count goes up by one and only that row is redrawn.
     */
    private void startComment(final int position) {

        final DealsFeed dealsFeed = (DealsFeed) feedItems.get(position);

        CommentDialog commentDialog = new CommentDialog();
        commentDialog.showDialog(this, dealsFeed, new CommentDialogClickListener() {

            @Override
            public void onDone() {

                dealsFeed.no_of_comments++;
                baseAdapter.notifyItemChanged(position, dealsFeed);

            }

        });

    }

    /**
     * Marks the deal as processing, so its row shows that state until a purchased or failed
     * broadcast clears it. The processing notice appears only for paid deals: a price of "0.00"
     * parses to 0 and shows none.
     */
    private void showBuyStart(String id) {

        DealsFeed dealsFeed = findDealWithId(id);

        if (dealsFeed != null) {

            int position = feedItems.indexOf(dealsFeed);

            dealsFeed.started_processing = true;
            baseAdapter.notifyItemChanged(position);

            String priceNumber = dealsFeed.new_price.replaceAll("[^\\d.]", "");
            Double priceDouble = Double.parseDouble(priceNumber);

            if(priceDouble != 0){
                Mics.showNotice(context, "Flippy Campus Purchase", getString(R.string.processing_message));
            }

        }
    }

    /**
     * Scans the mixed feed, skipping non-deal items, and returns the first deal whose feed_id
     * equals id ignoring case, or null when none does.
     */
    private DealsFeed findDealWithId(String id) {

        DealsFeed dealsFeed;

        for (Object object : feedItems) {

            if (!(object instanceof DealsFeed)) {
                continue;
            }

            dealsFeed = (DealsFeed) object;

            if (id.equalsIgnoreCase(dealsFeed.feed_id)) {
                return dealsFeed;
            }

        }

        return null;

    }

    /**
     * The DEAL_PAYMENT_INIT event is tracked as soon as the dialog is shown, whether or not the
     * user goes on. Choosing mobile payment tracks a second event and sends the redemption with
     * the quantity, number, network, code and delivery choice from the dialog.
     */
    private void startPayment(final DealsFeed dealsFeed) {

        BuyInitDialog buyInitDialog = new BuyInitDialog();

        buyInitDialog.showDialog(this, dealsFeed, new DialogClickListener() {

            @Override
            public void onMobileClick(final String number, final int quantity, final String telco, final String code, final boolean has_delivery) {

                String TAG_PAY_INIT = "DEAL_PAYMENT_INIT_MOBILE_MONEY";
                appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);

                new DealCall(context).redeemDeal(dealsFeed, quantity, number, telco, code, has_delivery);

            }

            // Choosing another number does nothing here.
            @Override
            public void onOtherNumber() {

            }

        });

        String TAG_PAY_INIT = "DEAL_PAYMENT_INIT";
        appTracking.trackUsage(TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT, TAG_PAY_INIT);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        intent = getIntent();

        context = this;
        user = new DataOperation(context).getUser();

        // These lines rely on setUpWidget having already bound the views. The name from the intent
        // is shown at once, so the header is not empty while the profile loads.
        String memberId = intent.getStringExtra("memberId");
        final String memberFullName = intent.getStringExtra("memberFullName");

        textViewName.setText(memberFullName);

        appTracking = new AppTracking(this);
        feedItems = new ArrayList<>();
        loadedPages = new ArrayList<>();
        // The adapter gets feedItems itself, which is why later additions to that list only need a
        // notify call.
        baseAdapter = new BaseAdapter(this, feedItems);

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

                // Paging starts once the last visible row is five rows before the end of the feed
                // or further down. With 20 items that is row 15 or later.
                int last = feedItems.size() - 5;
                int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();

                if (lastVisiblePosition >= last) {

                    appTracking.trackUsage(TAG, TAG, TAG, TAG);

                    // Paging needs a non-empty feed and a non-empty next URL that has not been
                    // requested yet. Until the server reports a new next URL, more still equals
                    // the page just requested, so repeated scroll events do not fetch it again; an
                    // empty next URL stops paging.
                    if (!feedItems.isEmpty() && !more.isEmpty() && !loadedPages.contains(more)) {
                        loadedPages.add(more);
                        getData(memberId, more, false);
                    }

                }

                // When scrolling stops, the first visible item is reported as viewed if it is a
                // deal. The last row is never reported this way: with 20 items, position 19 fails
                // the check against 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    if (position < (feedItems.size() - 1)) {

                        Object object = feedItems.get(position);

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
                // A pull-to-refresh reloads the member's first page and replaces the feed.
                loadedPages.clear();
                more = GlobalVariables.getBaseUrl() + "user_deals/";
                getData(memberId, more, true);
            }

        });

        // A default round avatar shows until showView loads the member's own picture.
        Glide.with(context).load(R.drawable.default_flippy_profile_picture)
                .transform(new GlideCircleTransform(context)).into(imageViewProfilePic);

        // load content
        getData(memberId, more, true);
        getUserData(memberId);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_member_detail;
    }

    @Override
    protected void setUpWidget() {

        imageViewCampus = (ImageView) findViewById(R.id.imageViewCampus);
        imageViewProfilePic = (CircleImageView) findViewById(R.id.imageViewProfilePic);
        imageViewVerificationStatus = (ImageView) findViewById(R.id.imageViewVerificationStatus);

        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewSchool = (TextView) findViewById(R.id.textViewSchool);
        textViewFriends = (TextView) findViewById(R.id.textViewFriends);
        textViewPoints = (TextView) findViewById(R.id.textViewPoints);
        textViewProgram = (TextView) findViewById(R.id.textViewProgram);

        buttonFollow = (Button) findViewById(R.id.buttonFollow);
        buttonMessage = (Button) findViewById(R.id.buttonMessage);

        textViewGroups = (TextView) findViewById(R.id.textViewGroups);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }

    /**
     * Compares the member's id with the signed-in user's, ignoring case. On one's own profile both
     * buttons become INVISIBLE, which keeps their space in the layout; otherwise the follow label
     * reflects isFriend.
     */
    private void toggleButton(FriendItem friendItem) {

        if (user.user_id.equalsIgnoreCase(friendItem.Id)) {

            buttonMessage.setVisibility(View.INVISIBLE);
            buttonFollow.setVisibility(View.INVISIBLE);

        } else {

            buttonMessage.setVisibility(View.VISIBLE);
            buttonFollow.setVisibility(View.VISIBLE);

            if(friendItem.isFriend) {
                buttonFollow.setText("Following");
            } else {
                buttonFollow.setText("Follow");
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.member_detail, menu);
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the avatar full screen only once the profile has loaded with a non-empty avatar;
        // the item is reported as handled either way.
        if (item.getItemId() == R.id.action_full_screen) {

            if (friendItemIn != null && friendItemIn.avatar != null && !friendItemIn.avatar.isEmpty()) {

                intent.setClass(context, ImagePreview.class);

                intent.putExtra("avatar", friendItemIn.avatar);
                intent.putExtra("imageName", friendItemIn.profileName);

                startActivity(intent);

            }

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * The label changes before the request is sent and is not reset here afterwards; that label is
     * what the follow click checks next time.
     */
    private void followUser(String friendId) {

        buttonFollow.setText("FOLLOWING");

        FriendCall call = new FriendCall(context);
        call.followUser(friendId);

    }

    private void unFollowUser(String friendId) {

        buttonFollow.setText("FOLLOW");

        FriendCall call = new FriendCall(context);
        call.unFollowUser(friendId);

    }

    /**
     * noOfFriends, noOfFlips and points arrive as strings and must hold plain integers, since
     * Integer.parseInt reads them before Mics.formatRep turns each into display text.
     */
    private void showView(final FriendItem friendItem) {

        toggleButton(friendItem);

        final String avatar = friendItem.avatar;
        final String name = friendItem.profileName;

        // The campus text shows first and is overwritten by the community name if getCommunity
        // succeeds.
        textViewSchool.setText(friendItem.campus);

        int friends = Integer.parseInt(friendItem.noOfFriends);
        int flips = Integer.parseInt(friendItem.noOfFlips);
        int points = Integer.parseInt(friendItem.points);

        textViewFriends.setText(Mics.formatRep(friends));
        textViewGroups.setText(Mics.formatRep(flips));
        textViewProgram.setText(friendItem.hall);
        textViewPoints.setText(Mics.formatRep(points));

        if (avatar != null && !avatar.isEmpty()) {

            Glide.with(context).load(avatar).transform(new GlideCircleTransform(context))
                    .into(imageViewProfilePic);

        } else {

            Glide.with(context).load(R.drawable.default_flippy_profile_picture)
                    .transform(new GlideCircleTransform(context)).into(imageViewProfilePic);
        }

        imageViewProfilePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (avatar != null && !avatar.isEmpty()) {

                    Intent intent = new Intent(context, ImagePreview.class);

                    intent.putExtra("avatar", avatar);
                    intent.putExtra("imageName", name);

                    startActivity(intent);

                }

            }

        });

        buttonFollow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The label decides the action, ignoring case: "Follow" or "FOLLOW" follows, while
                // "Following" or "FOLLOWING" unfollows.
                if(buttonFollow.getText().toString().equalsIgnoreCase("follow")) {
                    followUser(friendItem.Id);
                } else {
                    unFollowUser(friendItem.Id);
                }

            }

        });

        buttonMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Sends the member's id, names and avatar to the chat screen, with isFlipAt set to
                // true.
                intent.setClass(context, ChatDetail.class);

                intent.putExtra("isFlipAt", true);
                intent.putExtra("memberId", friendItem.Id);
                intent.putExtra("memberLastName", friendItem.lastName);
                intent.putExtra("memberFullName", friendItem.profileName);
                intent.putExtra("memberFirstName", friendItem.firstName);
                intent.putExtra("avatar", avatar);

                startActivity(intent);

            }

        });

        // The badge is only ever made visible here; for an unverified member it stays as the
        // layout defines it.
        if (friendItem.isVerified) {

            imageViewVerificationStatus.setVisibility(View.VISIBLE);
            imageViewVerificationStatus.setImageResource(R.drawable.ic_checked);

        }

        // get community data
        getCommunity(GlobalVariables.getCommunity().concat(friendItem.communityId + "/"));

    }

    /**
     * Records the URL in loadedPages before requesting it. When is_new is true, the old feed is
     * cleared only once the new deals arrive. Errors leave the feed as it is, and the page can be
     * requested again.
     */
    private void getData(String memberId, String url, final boolean is_new) {

        loadedPages.add(url);

        new DealCall(context).getUserDeals(memberId, url, new DealsInterface() {

            @Override
            public void onReceivedDeals(List<DealsFeed> deals) {

                if (is_new) {
                    feedItems.clear();
                }

                feedItems.addAll(deals);
                baseAdapter.notifyDataSetChanged();

            }

            @Override
            public void onReceivedDeal(DealsFeed deal) {}

            @Override
            public void onReceivedError(String error) {
                loadedPages.remove(url);
            }

            @Override
            public void onReceivedDetail(String detail) {}

            // The next page URL reported by the server becomes more, which the scroll listener
            // reads to request the following page.
            @Override
            public void onReceivedNextUrl(String url) {
                more = url;
            }

            @Override
            public void onRequestEnded() {
                // Stops the refresh spinner when the request ends, for pull-to-refresh and paging
                // requests alike.
                swipeRefreshLayout.setRefreshing(false);
            }

        });

    }

    /**
     * Only a single received friend is handled; an error leaves the header with the name from the
     * intent and the default avatar.
     */
    private void getUserData(String memberId) {

        new FriendCall(context).getFriend(memberId, new FriendsInterface() {

            @Override
            public void onReceivedFriends(List<FriendItem> friends) {}

            @Override
            public void onReceivedFriend(FriendItem friendItem) {

                friendItemIn = friendItem;
                showView(friendItem);

            }

            @Override
            public void onReceivedError(String error) {}

            @Override
            public void onReceivedDetail(String detail) {}

            @Override
            public void onReceivedNextUrl(String url) {}

            @Override
            public void onRequestEnded() {}

        });

    }

    private void getCommunity(String url) {

        // The signed-in user's auth token goes in the Authorization header in the "Token <value>"
        // form.
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {

            @Override
            public void onCompleted(Exception e, JsonObject result) {

                // The exception is not read: a null result, or a JSON body carrying a "detail"
                // key, leaves the header unchanged; otherwise CampusCall turns the JSON into a
                // Community.
                if (result != null && !result.has("detail")) {

                    Community community = new CampusCall(context).getCommunity(result);

                    updateUI(community);

                }

            }

        });

    }

    private void updateUI(Community community) {

        // String.valueOf yields a non-null string, so only an empty image URL skips loading; the
        // orange color shows while loading and on error.
        String imageUrl = String.valueOf(community.getImageUrl());

        if (!imageUrl.isEmpty()) {

            Glide.with(this).load(imageUrl).placeholder(R.color.flippy_orange)
                    .error(R.color.flippy_orange).into(imageViewCampus);

        }

        textViewSchool.setText(community.getCommunityName());

    }

}
