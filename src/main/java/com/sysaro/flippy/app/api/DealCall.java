/*
 * Sends authenticated HTTP requests about deals through Ion and turns the JSON replies into
 * DealsFeed, CommentItem or Announcement objects handed to listener interfaces. The constructor
 * loads the stored user once, and every request puts that user's token in the Authorization header
 * as "Token <value>". The list fetchers share one pattern: they call onRequestEnded first, map
 * each "results" element through getDeal(JsonObject), pass on the "next" page URL, and report a
 * network error string when Ion returns an exception. Only getDeals writes to local storage. The
 * like, view, review-removal and rating calls ignore the reply, and purchase redemption reports
 * through broadcasts and usage tracking instead of a listener.
 */
package com.sysaro.flippy.app.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.interfaces.CommentInterface;
import com.sysaro.flippy.app.interfaces.DealsInterface;
import com.sysaro.flippy.app.interfaces.GenericInterface;
import com.sysaro.flippy.app.item.Announcement;
import com.sysaro.flippy.app.item.CommentItem;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class DealCall {
    /**
     * Used to build Ion requests, DataOperation instances, resource strings, broadcasts and
     * toasts.
     */
    private Context context;
    /**
     * Read once in the constructor, so a login change after construction is not seen by this
     * instance; a new DealCall is needed to send a new token.
     */
    private User user;

    public DealCall(Context context) {
        this.context = context;
        DataOperation dataOperation = new DataOperation(context);
        user = dataOperation.getUser();
    }

    /**
     * Fetches one page of deals from the caller's URL. isMore is false for a first page and true
     * for later pages. Example: a first page of 10 deals with isMore false clears storage, saves
     * those 10 and hands them over. Page two with isMore true hands over its 10 and saves nothing,
     * so storage only ever mirrors the latest first page.
     */
    public void getDeals(final boolean isMore, String url, final DealsInterface dealsInterface) {
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Called on every completion, before any outcome callback, so a loading
                        // state can be cleared whatever the result is.
                        dealsInterface.onRequestEnded();

                        if (e == null && result != null && result.has("results")) {
                            // A JSON null "next" marks the last page, and then no
                            // onReceivedNextUrl call is made at all, so a listener cannot rely on
                            // a call to clear an earlier URL.
                            if (!result.get("next").isJsonNull()) {
                                String nextUrl = JsonDataManipulation.getStringJsonData(result, "next");
                                dealsInterface.onReceivedNextUrl(nextUrl);
                            }
                            List<DealsFeed> dealsFeeds = new ArrayList<>();
                            JsonArray jsonArray = result.getAsJsonArray("results");
                            DataOperation dataOperation = new DataOperation(context);
                            // a fresh first page replaces the locally stored deals
                            if (jsonArray.size() > 0 && !isMore) {
                                dataOperation.deleteDeals();
                            }
                            // When the first page is empty, the delete above is skipped, so
                            // previously stored deals stay in place rather than being wiped.
                            for (JsonElement element : jsonArray) {
                                JsonObject object = element.getAsJsonObject();
                                DealsFeed dealsFeed = getDeal(object);
                                if (!isMore) {
                                    dataOperation.saveDeals(dealsFeed);
                                }
                                dealsFeeds.add(dealsFeed);
                            }
                            dealsInterface.onReceivedDeals(dealsFeeds);
                        }
                        // Only an Ion exception produces an error. A reply without "results" and
                        // without an exception ends with onRequestEnded alone.
                        if (e != null) {
                            String reason = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            dealsInterface.onReceivedError(reason);
                        }
                    }
                });
    }


    /**
     * Same page parsing as getDeals, but the user_id is sent in a JSON body and nothing is written
     * to local storage, so isMore is not needed.
     */
    public void getUserDeals(String user_id, String url, final DealsInterface dealsInterface) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("user_id", user_id);
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        dealsInterface.onRequestEnded();

                        if (e == null && result != null && result.has("results")) {
                            if (!result.get("next").isJsonNull()) {
                                String nextUrl = JsonDataManipulation.getStringJsonData(result, "next");
                                dealsInterface.onReceivedNextUrl(nextUrl);
                            }
                            List<DealsFeed> dealsFeeds = new ArrayList<>();
                            JsonArray jsonArray = result.getAsJsonArray("results");
                            for (JsonElement element : jsonArray) {
                                JsonObject object = element.getAsJsonObject();
                                DealsFeed dealsFeed = getDeal(object);
                                dealsFeeds.add(dealsFeed);
                            }
                            dealsInterface.onReceivedDeals(dealsFeeds);
                        }
                        if (e != null) {
                            String reason = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            dealsInterface.onReceivedError(reason);
                        }
                    }
                });
    }

    /**
     * Redeems an order by code. Both values go into the JSON body as strings, with the code sent
     * under "order_number". The URL is fixed to the base URL plus "deals/qr_redeem/".
     */
    public void redeemDeal(String code, String quantity, final GenericInterface genericInterface) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("quantity", quantity);
        jsonObject.addProperty("order_number", code);
        String url = GlobalVariables.getBaseUrl() + "deals/qr_redeem/";
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        genericInterface.onRequestEnded();

                        // A reply with "results" counts as success and its text becomes an
                        // Announcement with title "Success", an empty third field and 0. Any other
                        // reply without an exception is passed on as its "detail" text.
                        if (e == null && result != null) {
                            if (result.has("results")) {
                                Log.e("DATA", result.toString());
                                String message = JsonDataManipulation.getStringJsonData(result, "results");
                                Announcement announcement = new Announcement(message, "Success", "", 0);
                                genericInterface.onReceivedSuccess(announcement);
                            } else {
                                String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                                genericInterface.onReceivedDetail(detail);
                            }
                        }
                        if (e != null) {
                            String reason = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            genericInterface.onReceivedError(reason);
                        }
                    }
                });
    }

    /**
     * Pages through deals at the caller's URL with a plain request and no body. The parsing
     * matches getUserDeals, and nothing is persisted.
     */
    public void getServiceDeals(String url, final DealsInterface dealsInterface) {
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        dealsInterface.onRequestEnded();

                        if (e == null && result != null && result.has("results")) {
                            if (!result.get("next").isJsonNull()) {
                                String nextUrl = JsonDataManipulation.getStringJsonData(result, "next");
                                dealsInterface.onReceivedNextUrl(nextUrl);
                            }
                            List<DealsFeed> dealsFeeds = new ArrayList<>();
                            JsonArray jsonArray = result.getAsJsonArray("results");
                            for (JsonElement element : jsonArray) {
                                JsonObject object = element.getAsJsonObject();
                                DealsFeed dealsFeed = getDeal(object);
                                dealsFeeds.add(dealsFeed);
                            }
                            dealsInterface.onReceivedDeals(dealsFeeds);
                        }
                        if (e != null) {
                            String reason = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            dealsInterface.onReceivedError(reason);
                        }
                    }
                });
    }

    /**
     * Sends the search text as "search_text" in a JSON body to the caller's URL. The branching
     * differs from the other list calls, as the steps below show.
     */
    public void searchDeal(String text, String url, final DealsInterface dealsInterface) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("search_text", text);
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        dealsInterface.onRequestEnded();

                        Log.e("REQUEST", "" + result + e);
                        if (e == null && result != null) {
                            // "detail" is checked first. A reply carrying both "detail" and
                            // "results" reports only the detail, and a reply with neither produces
                            // no deal callback.
                            if (result.has("detail")) {
                                String detail = JsonDataManipulation.getStringJsonData(result, "detail");
                                dealsInterface.onReceivedDetail(detail);
                            } else if (result.has("results")) {
                                List<DealsFeed> dealsFeeds = new ArrayList<>();
                                JsonArray jsonArray = result.getAsJsonArray("results");
                                for (JsonElement element : jsonArray) {
                                    JsonObject object = element.getAsJsonObject();
                                    DealsFeed dealsFeed = getDeal(object);
                                    dealsFeeds.add(dealsFeed);
                                }
                                dealsInterface.onReceivedDeals(dealsFeeds);

                            }
                            // Here "next" is tested only for presence, not for JSON null, and the
                            // test runs after either branch above, including the detail branch.
                            if (result.has("next")) {
                                String nextUrl = JsonDataManipulation.getStringJsonData(result, "next");
                                dealsInterface.onReceivedNextUrl(nextUrl);
                            }
                        } else {
                            String reason = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            dealsInterface.onReceivedError(reason);
                        }
                    }
                });
    }


    /**
     * Fetches one page of reviews for a deal. Elements are mapped to CommentItem by
     * CommentCall.getComment rather than by getDeal, and the "next" handling is the same as in
     * getDeals.
     */
    public void getDealReview(String url, final CommentInterface commentInterface) {
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        commentInterface.onRequestEnded();

                        if (e == null && result != null && result.has("results")) {
                            if (!result.get("next").isJsonNull()) {
                                String nextUrl = JsonDataManipulation.getStringJsonData(result, "next");
                                commentInterface.onReceivedNextUrl(nextUrl);
                            }
                            List<CommentItem> commentItems = new ArrayList<>();
                            JsonArray jsonArray = result.getAsJsonArray("results");
                            for (JsonElement element : jsonArray) {
                                JsonObject object = element.getAsJsonObject();
                                // A new CommentCall is built for every element of the page.
                                CommentCall commentCall = new CommentCall(context);
                                CommentItem commentItem = commentCall.getComment(object);
                                commentItems.add(commentItem);
                            }
                            commentInterface.onReceivedComments(commentItems);
                        }
                        if (e != null) {
                            String reason = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            commentInterface.onReceivedError(reason);
                        }
                    }
                });
    }


    /**
     * Fetches a single deal by id, for example id "42" gives base URL + "deals_feed/42/". The
     * reply is one deal object, not a page, so there is no "next" handling and the deal goes to
     * onReceivedDeal.
     */
    public void getDeal(String feed_id, final DealsInterface dealsInterface) {
        String url = GlobalVariables.getBaseUrl() + "deals_feed/" + feed_id + "/";
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        dealsInterface.onRequestEnded();

                        if (e == null && result != null) {
                            // A body with "detail" is the server's answer for a deal it will not
                            // return; its message goes to onReceivedDetail.
                            if (!result.has("detail")) {
                                DealsFeed dealsFeed = getDeal(result);
                                dealsInterface.onReceivedDeal(dealsFeed);
                            } else {
                                dealsInterface.onReceivedDetail(JsonDataManipulation.getStringJsonData(result, "detail"));
                            }
                        }
                        if (e != null) {
                            String reason = context.getResources().getString(R.string.internet_connection_error_dialog_title);
                            dealsInterface.onReceivedError(reason);
                        }
                    }
                });
    }

    /**
     * Maps one deal JSON object to a DealsFeed. Every network method that returns deals goes
     * through it, so a new server field is added here once. Some server keys differ from the local
     * names: "discount_value" becomes discount_rate, "days_left" becomes days_to_left, and
     * "community"/"community_name" become campus_id/campus_name.
     */
    public DealsFeed getDeal(JsonObject object) {
        String feed_id = JsonDataManipulation.getStringJsonData(object, "id");
        String type_of_post = JsonDataManipulation.getStringJsonData(object, "type_of_post");
        String content = JsonDataManipulation.getStringJsonData(object, "content");
        String timestamp = JsonDataManipulation.getStringJsonData(object, "timestamp");
        String elapsed_time = JsonDataManipulation.getStringJsonData(object, "elapsed_time");
        String title = JsonDataManipulation.getStringJsonData(object, "title");
        String discount_rate = JsonDataManipulation.getStringJsonData(object, "discount_value");
        String old_price = JsonDataManipulation.getStringJsonData(object, "old_price");
        String new_price = JsonDataManipulation.getStringJsonData(object, "new_price");
        String days_to_left = JsonDataManipulation.getStringJsonData(object, "days_left");
        String webview_url = JsonDataManipulation.getStringJsonData(object, "webview_url");
        String video_thumb = JsonDataManipulation.getStringJsonData(object, "video_thumb");
        String video_url = JsonDataManipulation.getStringJsonData(object, "video_url");
        String deal_latitude = JsonDataManipulation.getStringJsonData(object, "latitude");
        String deal_longitude = JsonDataManipulation.getStringJsonData(object, "longitude");
        String action_button = JsonDataManipulation.getStringJsonData(object, "action_button");
        String event_start_date = JsonDataManipulation.getStringJsonData(object, "event_start_date");
        String event_end_date = JsonDataManipulation.getStringJsonData(object, "event_end_date");
        String event_time = JsonDataManipulation.getStringJsonData(object, "event_time");
        String delivery_cost = JsonDataManipulation.getStringJsonData(object, "delivery_cost");

        // getArrayJsonData returns a String, so the images array reaches DealsFeed as one string
        // rather than as a list.
        String images = JsonDataManipulation.getArrayJsonData(object, "images");

        boolean has_liked = JsonDataManipulation.getBooleanJsonData(object, "has_liked");
        boolean has_claimed = JsonDataManipulation.getBooleanJsonData(object, "has_claimed");

        boolean require_verified_users = JsonDataManipulation.getBooleanJsonData(object, "require_verified_users");
        int num_of_claims = JsonDataManipulation.getIntJsonData(object, "num_of_claims");
        int num_of_likes = JsonDataManipulation.getIntJsonData(object, "num_of_likes");
        int num_of_views = JsonDataManipulation.getIntJsonData(object, "num_of_views");
        int num_of_reviews = JsonDataManipulation.getIntJsonData(object, "num_of_reviews");

        // The author's id, names, avatar, community, rating and verification flag are all read
        // from this nested "author" object, not from the deal itself.
        JsonObject json_author = object.getAsJsonObject("author");
        String user_id = JsonDataManipulation.getStringJsonData(json_author, "id");
        String first_name = JsonDataManipulation.getStringJsonData(json_author, "first_name");
        String last_name = JsonDataManipulation.getStringJsonData(json_author, "last_name");
        String full_name = JsonDataManipulation.getStringJsonData(json_author, "full_name");
        String author_avatar = JsonDataManipulation.getStringJsonData(json_author, "avatar");
        String campus_id = JsonDataManipulation.getStringJsonData(json_author, "community");
        String campus_name = JsonDataManipulation.getStringJsonData(json_author, "community_name");
        String rating = JsonDataManipulation.getStringJsonData(json_author, "rating");
        boolean is_verified_user = JsonDataManipulation.getBooleanJsonData(json_author, "is_verified");
        // missing coordinates default to 0.0
        if (deal_latitude.isEmpty()) {
            deal_latitude = "0.0";
        }
        if (deal_longitude.isEmpty()) {
            deal_longitude = "0.0";
        }
        // Numeric text such as "5.6037" parses to 5.6037. Non-numeric, non-empty text makes
        // Double.parseDouble throw NumberFormatException out of this method.
        double deal_lat = Double.parseDouble(deal_latitude);
        double deal_long = Double.parseDouble(deal_longitude);

        // The DealsFeed constructor is positional, and its order differs from the order the fields
        // are read above, so a new field must be placed to match the constructor. The twentieth
        // argument is the literal false, whatever the JSON holds.
        return new DealsFeed(feed_id,
                content,
                timestamp,
                elapsed_time,
                days_to_left,
                num_of_views,
                video_url,
                video_thumb,
                type_of_post,
                num_of_reviews,
                num_of_likes,
                author_avatar,
                full_name,
                user_id,
                first_name,
                last_name,
                campus_id,
                campus_name,
                rating, false, is_verified_user, delivery_cost, event_start_date, event_end_date, event_time, title, has_liked, images, webview_url, discount_rate, old_price, new_price, action_button, deal_lat, deal_long, has_claimed, num_of_claims, require_verified_users);
    }

    /**
     * Sends a POST with no body to the deal's "like/" endpoint. The reply and any error are
     * discarded, so the caller learns nothing about the outcome.
     */
    public void likeDeal(String feed_id) {
        String url = GlobalVariables.getBaseUrl() + "deals_feed/" + feed_id + "/like/";
        Ion.with(context).load("POST", url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }

    /**
     * Sends a POST to the deal's "delete_review/" endpoint with the comment id under "review_id".
     * As with likeDeal, the reply is ignored.
     */
    public void removeDealReview(String feed_id, String comment_id) {
        String url = GlobalVariables.getBaseUrl() + "deals_feed/" + feed_id + "/delete_review/";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("review_id", comment_id);

        Ion.with(context).load("POST", url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }

    /**
     * Records a view with a POST to "mydeal_views/". Its only handling of the reply is logging the
     * result and the exception.
     */
    public void viewDeal(String feed_id) {
        String url = GlobalVariables.getBaseUrl() + "deals_feed/" + feed_id + "/mydeal_views/";
        Ion.with(context).load("POST", url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.e("REQUEST_VIEW", "" + result + e);
                    }
                });
    }

    /**
     * Purchases a deal. Progress and outcome are reported through app broadcasts and AppTracking
     * instead of a listener.
     */
    public void redeemDeal(final DealsFeed dealsFeed, final int quantity, String phoneNumber, String network, String voucher, boolean hasDelivery) {
        // When offline, it broadcasts "IS_BUYING_END" with 0 and returns before any tracking,
        // broadcast of a start, or request.
        if (!Mics.isConnectedNetwork(context)) {
            Mics.sendBroadCast(context, 0, "IS_BUYING_END");
            return;
        }
        // Tracking of the start and the "IS_BUYING_BEGIN" broadcast carrying the feed id both
        // happen before the request is sent, so receivers can tie later events to this deal.
        AppTracking appTracking = new AppTracking(context);
        appTracking.trackPurchaseStart(dealsFeed, quantity);
        Mics.sendBroadCast(context, "IS_BUYING_BEGIN", "ID", dealsFeed.feed_id);
        Toast.makeText(context, "Processing request", Toast.LENGTH_LONG).show();
        // quantity is sent as a JSON number and has_delivery as a boolean. Phone number, network
        // and voucher code are sent as strings.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("quantity", quantity);
        jsonObject.addProperty("phone_number", phoneNumber);
        jsonObject.addProperty("network", network);
        jsonObject.addProperty("voucher_code", voucher);
        jsonObject.addProperty("has_delivery", hasDelivery);

        // The feed id and "/redeem/" are appended directly to whatever GlobalVariables.getDeals()
        // returns.
        String url = GlobalVariables.getDeals().concat(dealsFeed.feed_id + "/redeem/");
        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth).setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // Success means no exception, a non-null reply and no "detail" key. Only
                        // this case tracks the purchase as successful.
                        if (e == null && result != null && !result.has("detail")) {
                            AppTracking appTracking = new AppTracking(context);
                            appTracking.trackPurchase(dealsFeed, quantity, true);
                        } else if (result != null && result.has("detail")) {
                            AppTracking appTracking = new AppTracking(context);
                            appTracking.trackPurchase(dealsFeed, quantity, false);
                        } else {
                            // Reached on an exception or a null reply. It broadcasts
                            // "IS_BUYING_FAILED" with the feed id and sends feedback with the deal
                            // text, the exception and the reply. In this callback, only this
                            // branch sends a broadcast.
                            Mics.sendBroadCast(context, "IS_BUYING_FAILED", "ID", dealsFeed.feed_id);
                            UtilCall utilCall = new UtilCall(context);
                            utilCall.sendFeedBack(dealsFeed.toString() + " Failed: " + e + " " + result);
                            AppTracking appTracking = new AppTracking(context);
                            appTracking.trackPurchase(dealsFeed, quantity, false);
                        }
                    }
                });
    }

    /**
     * Rates a deal's author. The score goes as a JSON number under "rating_value" to the user base
     * URL plus the author id and "/rate_user/", and the reply is ignored.
     */
    public void dealOwnerRating(String author_id, int scores) {
        String url = GlobalVariables.getBaseUserUrl() + author_id + "/rate_user/";
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("rating_value", scores);

        Ion.with(context).load(url)
                .setHeader("Authorization", "Token " + user.user_auth).setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }
}
