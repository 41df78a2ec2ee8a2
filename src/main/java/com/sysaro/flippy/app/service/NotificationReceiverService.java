/*
 * Extends OneSignal's NotificationExtenderService to turn each incoming push payload into
 * app-specific notifications. For every push, onNotificationProcessing rebuilds shared fields
 * (context, user, DataOperation, a fallback launcher bitmap, NotificationManagerUtil), bumps the
 * badge count and dispatches on the payload's "header" string to a handler. Most handlers first
 * fetch more data (a deal through DealCall, a friend through FriendCall) or download an image with
 * Ion. The asynchronous callback then posts through NotificationManagerUtil, falling back to the
 * shared bitmap when a download yields nothing. A signed-out user gets a login-required notice
 * instead, and a push without additional data is shown by OneSignal with overridden styling.
 */
package com.sysaro.flippy.app.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.JsonDataManipulation;
import com.sysaro.flippy.app.interfaces.DealsInterface;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.Friends;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.BadgeUtils;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.image.ImageDecoder;
import com.sysaro.flippy.app.util.notification.NotificationManagerUtil;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.math.BigInteger;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiverService extends NotificationExtenderService {
    public static final String ACTION = "FLIPPY.CAMPUS";
    /**
     * This constant and the ones below are the "header" values the switch in
     * onNotificationProcessing compares against; any other header reaches the default case and
     * posts nothing.
     */
    public static final String ACTION_GENERIC = "com.sysaro.flippy.app.GENERIC";
    public static final String ACTION_DEAL_RATING = "com.sysaro.flippy.app.DEAL_RATING";
    public static final String ACTION_CHAT = "com.sysaro.flippy.app.CHAT";
    public static final String ACTION_FOLLOW = "com.sysaro.flippy.app.PUSH_NOTIFICATION_FOLLOW";
    public static final String ACTION_DEAL = "com.sysaro.flippy.app.DEAL";
    public static final String ACTION_USER = "com.sysaro.flippy.app.USER";
    public static final String ACTION_VERIFIED = "com.sysaro.flippy.app.VERIFICATION_SUCCESS";
    public static final String ACTION_VERIFIED_FAILED = "com.sysaro.flippy.app.VERIFICATION_FAILED";
    public static final String ACTION_PURCHASE = "com.sysaro.flippy.app.DEAL_PURCHASE";
    public static final String ACTION_PURCHASE_FAILED = "com.sysaro.flippy.app.DEAL_PURCHASE_FAILED";
    /**
     * Starts each push as the decoded launcher icon and is the fallback image in every download
     * callback. getImage replaces it with a downloaded deal image, so later fallbacks in this
     * instance use that image until the next push resets it.
     */
    private Bitmap bitmap;
    /**
     * These fields are reassigned at the start of every onNotificationProcessing call and are read
     * later by the Ion, DealCall and FriendCall callbacks.
     */
    private Context context;
    private User user;
    private DataOperation dataOperation;
    private NotificationManagerUtil notificationManagerUtil;

    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult notification) {
        // State is built before the user check, so notificationManagerUtil and bitmap are ready
        // for whichever branch or callback runs.
        context = getApplicationContext();
        JSONObject data = notification.payload.additionalData;
        dataOperation = new DataOperation(context);
        user = dataOperation.getUser();
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        notificationManagerUtil = new NotificationManagerUtil(context);

        // With no stored user the payload is ignored entirely and only the login-required
        // notification is posted; the method still returns true.
        if (this.user == null) {
            new NotificationManagerUtil(context).setLoginRequired("Flippy Campus not signed in", "Flippy Campus installed but not yet signed in, Tap to get started");
        } else {
            if (data != null) {
                try {
                    Log.e("DATA", data.toString());
                    // getString throws JSONException when "header" is absent; the catch below
                    // swallows it, so neither the badge count nor any handler runs for such a
                    // payload.
                    String header = data.getString("header");
                    // The count rises for every payload that has a header, including unknown
                    // headers that post nothing, and before the handler runs.
                    updateMessagesCount(context);
                    switch (header) {
                        case ACTION_FOLLOW:
                            setFollow(context, data);
                            break;
                        case ACTION_DEAL_RATING:
                            setDealRating(context, data);
                            break;
                        case ACTION_USER:
                            setUserMessage(data);
                            break;
                        case ACTION_DEAL:
                            getDeal(data);
                            break;
                        case ACTION_PURCHASE:
                            getDealPurchase(context, data);
                            break;
                        case ACTION_VERIFIED:
                            getVerificationStatus(context, data);
                            break;
                        case ACTION_VERIFIED_FAILED:
                            getVerificationStatusFailed(context, data);
                            break;
                        case ACTION_CHAT:
                            setChatMessage(context, data);
                            break;
                        case ACTION_PURCHASE_FAILED:
                            getDealPurchaseFailed(context, data);
                            break;
                        case ACTION_GENERIC:
                            getGeneric(data);
                            break;
                        default:
                            break;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            } else {
                // With no additional data there is nothing to dispatch on, so OneSignal's own
                // notification is displayed with the builder changes below applied.
                NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
                overrideSettings.extender = new NotificationCompat.Extender() {
                    @Override
                    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                        return builder
                                .setColor(new BigInteger("E47E26", 16).intValue())
                                .setGroup("MESSAGE")
                                .setAutoCancel(true)
                                .setChannelId("FLIPPY")
                                .setSmallIcon(R.drawable.notification_icon)
                                .setLargeIcon(ImageDecoder.getCircleBitmap(NotificationReceiverService.this.context, BitmapFactory.decodeResource(NotificationReceiverService.this.context.getResources(), R.mipmap.ic_launcher)));
                    }
                };
                displayNotification(overrideSettings);
            }
        }

        // Returning true tells OneSignal not to show its default notification; the branches above
        // post their own or call displayNotification explicitly.
        return true;
    }

    /**
     * Reads "MESSAGES_COUNT", stores it plus one and shows that value as the badge; for example, a
     * stored 4 becomes 5 and the badge shows 5. A badge failure is only printed, and the new count
     * is already saved by then.
     */
    private void updateMessagesCount(Context context) {
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt("MESSAGES_COUNT", 0);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("MESSAGES_COUNT", count + 1).apply();
        try {
            BadgeUtils.setBadge(getApplicationContext(), count + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes to the overloaded getData that fetches the deal, with isDealPurchase false.
     */
    private void getDeal(JSONObject data) throws JSONException {
        String dealId = getData(data, "dealId");
        String message = getData(data, "message");
        String messageTitle = getData(data, "messageTitle");

        getData(dealId, messageTitle, message, false);
    }

    /**
     * Broadcasts "IS_BUYING_FAILED" with the deal id and sets "PURCHASE_HAS_FAILED" before
     * fetching the deal. Listeners therefore learn of the failure before any notification appears.
     */
    private void getDealPurchaseFailed(final Context context, final JSONObject data) throws JSONException {
        String dealId = getData(data, "dealId");
        String message = getData(data, "message");
        String messageTitle = getData(data, "messageTitle");

        Mics.sendBroadCast(context, "IS_BUYING_FAILED", "ID", dealId);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PURCHASE_HAS_FAILED", true).apply();
        getData(dealId, messageTitle, message, false);
    }

    /**
     * "IS_REFRESHING" is set before the "IS_DEAL_PURCHASED" broadcast so a receiver of that
     * broadcast already sees the flag. The deal notification is then built with isDealPurchase
     * true.
     */
    private void getDealPurchase(final Context context, final JSONObject data) throws JSONException {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_REFRESHING", true).apply();
        String dealId = getData(data, "dealId");
        String message = getData(data, "message");
        String messageTitle = getData(data, "messageTitle");

        Mics.sendBroadCast(context, "IS_DEAL_PURCHASED", "ID", dealId);
        getData(dealId, messageTitle, message, true);
    }

    /**
     * The payload's own "activity" and "id" values go to genericNotify unchanged.
     */
    private void getGeneric(JSONObject data) throws JSONException {
        String id = getData(data, "id");
        String message = getData(data, "message");
        String messageTitle = getData(data, "messageTitle");
        String activity = getData(data, "activity");

        notificationManagerUtil.genericNotify(id, messageTitle, message, activity);
    }

    /**
     * Marks the user verified in preferences, then posts a generic notification with an empty id
     * and a fixed activity string.
     */
    private void getVerificationStatus(final Context context, final JSONObject data) throws JSONException {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("IS_VERIFIED", true).apply();
        String message = getData(data, "message");
        String messageTitle = getData(data, "messageTitle");
        notificationManagerUtil.genericNotify("", messageTitle, message, "core.community.Home");
    }

    /**
     * Leaves "IS_VERIFIED" unchanged and points the notification at a different fixed activity
     * string.
     */
    private void getVerificationStatusFailed(final Context context, final JSONObject data) throws JSONException {
        String message = getData(data, "message");
        String messageTitle = getData(data, "messageTitle");
        notificationManagerUtil.genericNotify("", messageTitle, message, "onboard.CardVerification");
    }

    /**
     * Only the full name, follower id and avatar URL reach the follow notification, through the
     * avatar download in getFollowerImage.
     */
    private void setFollow(final Context context, final JSONObject data) throws JSONException {
        String name = getData(data, "fullName");
        String firstName = getData(data, "firstName");
        String email = getData(data, "email");
        String id = getData(data, "followerId");
        String followImage = getData(data, "avatar");

        getFollowerImage(context, id, name, followImage);
    }

    /**
     * Needs a server round trip: the friend is fetched by "userId" and the notification is built
     * from the returned profile, not from payload fields.
     */
    private void setUserMessage(JSONObject data) throws JSONException {
        String message = getData(data, "message");
        String userId = getData(data, "userId");
        String messageTitle = getData(data, "messageTitle");
        getUser(userId, messageTitle, message);
    }

    /**
     * Stores an incoming chat locally, records an unknown sender as a friend and then, only while
     * "isRunning" is true, either broadcasts or notifies. While it is false, nothing is shown.
     */
    private void setChatMessage(final Context context, JSONObject data) throws JSONException {
        String chatMessageContent = getData(data, "message");
        String chatFirstName = getData(data, "first_name");
        String chatLastName = getData(data, "last_name");
        String senderId = getData(data, "sender_id");
        String messageImageUrl = getData(data, "image");
        String avatar = getData(data, "avatar");
        String imageLarge = getData(data, "image_large");

        // Messages whose sender is the signed-in user are not saved, and the same check below
        // keeps the user out of their own friend list.
        if (!senderId.equalsIgnoreCase(user.user_id)) {
            dataOperation.saveChat(senderId, chatMessageContent, imageLarge, messageImageUrl, true, false);
        }

        // A sender with no stored friend record is saved with the payload's names, and its avatar
        // URL is passed for both image arguments.
        Friends friend = dataOperation.getFriend(senderId);
        if (friend == null) {
            if (!user.user_id.equalsIgnoreCase(senderId))
                dataOperation.saveFriend(senderId, chatFirstName, chatLastName, avatar, avatar);
        }

        boolean isRunning = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isRunning", false);
        String userId = PreferenceManager.getDefaultSharedPreferences(context).getString("user", "");

        // Compares the sender with the id stored under the "user" preference, ignoring case, and
        // defaults to "" when that preference is missing.
        boolean isUser = userId.equalsIgnoreCase(senderId);

        // Example: "user" holds 42 and "isRunning" is true. A message from 42 only sends this
        // local broadcast, while a message from 7 takes the notification branch below.
        if (isRunning && isUser) {
            Intent fireIntent = new Intent(context, SignalReceiver.class);
            fireIntent.setAction(ACTION_CHAT);
            LocalBroadcastManager.getInstance(context).sendBroadcast(fireIntent);
        }

        if (isRunning && !isUser) {
            String name = chatFirstName + " " + chatLastName;
            String message;

            // A message without an image URL keeps its text. One with an image is shown as the
            // full name followed by " sent you an image", for example "Ana Diaz sent you an
            // image".
            if (messageImageUrl.equalsIgnoreCase(""))
                getChatterImage(context, senderId, chatMessageContent, name, chatFirstName, chatLastName, messageImageUrl, imageLarge, avatar);
            else {
                message = name + " sent you an image";
                getChatterImage(context, senderId, message, name, chatFirstName, chatLastName, messageImageUrl, imageLarge, avatar);
            }
        }
    }

    /**
     * Skips ratings whose "userId" equals the signed-in user's id, ignoring case; any other rating
     * becomes a feedback notification with the product image.
     */
    private void setDealRating(final Context context, final JSONObject data) throws JSONException {
        String userId = JsonDataManipulation.getStringJSONData(data, "userId");
        if (!dataOperation.getUserId().equalsIgnoreCase(userId)) {
            String message = JsonDataManipulation.getStringJSONData(data, "message");
            String messageTitle = JsonDataManipulation.getStringJSONData(data, "messageTitle");
            String dealId = JsonDataManipulation.getStringJSONData(data, "dealId");
            String image = JsonDataManipulation.getStringJSONData(data, "image");

            getProductImage(context, image, dealId, userId, messageTitle, message);
        }
    }

    /**
     * Two-argument helper for reading a string field from the payload; the four-argument getData
     * overload below fetches a deal instead.
     */
    private String getData(JSONObject data, String key) {
        return JsonDataManipulation.getStringJSONData(data, key);
    }

    /**
     * Only onReceivedFriend acts; an error or any other callback posts nothing, so a failed lookup
     * leaves no notification.
     */
    private void getUser(String id, final String messageTitle, final String message) {
        new FriendCall(getApplicationContext()).getFriend(id, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> users) {

            }

            @Override
            public void onReceivedFriend(final FriendItem friendItem) {
                getUserImage(friendItem, messageTitle, message);
            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String detail) {

            }

            @Override
            public void onRequestEnded() {

            }

            @Override
            public void onReceivedNextUrl(String next) {

            }
        });
    }

    /**
     * Fetches the deal by id, caches it and picks its image through Mics.getDealImage before
     * handing off to getImage. As with getUser, a failed request produces no notification.
     */
    private void getData(final String id, final String messageTitle, final String message, final boolean isDealPurchase) {
        new DealCall(getApplicationContext()).getDeal(id, new DealsInterface() {
            @Override
            public void onReceivedDeals(List<DealsFeed> feeds) {

            }

            @Override
            public void onReceivedDeal(DealsFeed item) {
                // The deal is saved locally before the notification is built, so opening the
                // notification can find it in the local store.
                new DataOperation(getApplicationContext()).saveDeals(item);
                String image = Mics.getDealImage(item);

                getImage(item.feed_id, messageTitle, message, image, isDealPurchase);
            }

            @Override
            public void onReceivedError(String error) {

            }

            @Override
            public void onReceivedDetail(String detail) {

            }

            @Override
            public void onReceivedNextUrl(String next) {

            }

            @Override
            public void onRequestEnded() {

            }
        });
    }

    /**
     * With an empty image URL it posts at once using the current bitmap field and isBig false.
     * Otherwise it downloads the image and posts in the callback.
     */
    private void getImage(final String id, final String title, final String content, String image, final boolean isDealPurchase) {
        if (image.isEmpty()) {
            notificationManagerUtil.dealNotification(title, content, bitmap, id, false, isDealPurchase);
        } else {
            Ion.with(getApplicationContext())
                    .load(image)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            boolean isBig = false;
                            // On success the downloaded image becomes the shared bitmap field and
                            // the notification is built with isBig true; on failure the field's
                            // current image is used with isBig false.
                            if (result != null && e == null) {
                                bitmap = result;
                                isBig = true;
                            }

                            notificationManagerUtil.dealNotification(title, content, bitmap, id, isBig, isDealPurchase);
                        }
                    });
        }
    }

    /**
     * Falls back to the shared bitmap only when the download result is null; the exception
     * argument is not checked.
     */
    private void getFollowerImage(Context context, final String id, final String name, String avatar) {
        Ion.with(context)
                .load(avatar)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (result == null) {
                            result = bitmap;
                        }

                        notificationManagerUtil.setFollowing(id, name, result);
                    }
                });
    }

    /**
     * An empty avatar skips the download and posts immediately with the shared bitmap; otherwise a
     * null download result falls back to it.
     */
    private void getUserImage(final FriendItem friendItem, final String messageTitle, final String message) {
        if (friendItem.avatar.isEmpty()) {
            notificationManagerUtil.setNewUser(friendItem.Id, friendItem.profileName, messageTitle, message, this.bitmap);
        } else {
            Ion.with(getApplicationContext())
                    .load(friendItem.avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (result == null) {
                                result = bitmap;
                            }

                            notificationManagerUtil.setNewUser(friendItem.Id, friendItem.profileName, messageTitle, message, result);
                        }
                    });
        }
    }

    /**
     * Second stage of the chat notification, after the avatar bitmap is resolved. It downloads the
     * large message image when one is given and posts the notification in the callback.
     */
    private void getChatImage(Context context, final String senderId, final String message, final String fullName, final String first, final String last, final String url,
                              String image, final String avatar, final Bitmap avatarImage) {
        if (image.isEmpty()) {
            notificationManagerUtil.setChatMessage(senderId, message, fullName, first, last, avatar, avatarImage, null);
        } else {
            Ion.with(context).load(image)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            Bitmap image = null;
                            // If the picture download fails, image stays null and the chat
                            // notification is posted without a picture rather than with the
                            // fallback bitmap.
                            if (e == null && result != null) {
                                image = result;
                            }

                            notificationManagerUtil.setChatMessage(senderId, message, fullName, first, last, avatar, avatarImage, image);
                        }
                    });
        }
    }

    /**
     * First stage of the chat notification: it downloads the sender's avatar, falling back to the
     * shared bitmap on error or null, then calls getChatImage. A chat notification therefore waits
     * for up to two sequential downloads.
     */
    private void getChatterImage(final Context context, final String senderId, final String message, final String fullName, final String first, final String last, final String url,
                                 final String image, final String avatar) {
        Ion.with(context)
                .load(avatar)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        Bitmap avatarImage = bitmap;
                        if (e == null && result != null) {
                            avatarImage = result;
                        }
                        getChatImage(context, senderId, message, fullName, first, last, url, image, avatar, avatarImage);
                    }
                });
    }

    /**
     * Downloads the rated product's image and raises the feedback notification with the deal id
     * and rater id, falling back to the shared bitmap when the download fails.
     */
    private void getProductImage(final Context context, String image, final String id, final String userId, final String title, final String message) {
        Ion.with(context)
                .load(image)
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        Bitmap image = bitmap;

                        if (e == null && result != null) {
                            image = result;
                        }

                        notificationManagerUtil.raiseCustomerFeedBack(id, userId, title, message, image);
                    }
                });
    }
}
