/*
 * Stateless static helpers used across screens. They cover local broadcasts to SignalReceiver,
 * Material dialogs and toasts, sharing to Facebook and WhatsApp, count and date formatting, random
 * picks, and a carrier guess from a phone number. Every call builds its own Random, formatter,
 * dialog or intent, so nothing is shared between calls. The sharing methods feed one another:
 * shareFeed hands off to shareFacebook or showFeedShare, and shareImageFacebook falls back to
 * showInvite with its caption turned from HTML into plain text.
 */
package com.sysaro.flippy.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.dialog.FeedbackDialog;
import com.sysaro.flippy.app.mics.ShowWebView;
import com.sysaro.flippy.app.onboard.CardVerification;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class Mics {

    /**
     * Marks the broadcast with Flippy.ACTION and puts a true flag under the extra name given by
     * reciever, so the receiver can tell which target is meant, plus the position.
     * LocalBroadcastManager delivers only to receivers registered with it inside this process.
     */
    public static void sendBroadCast(Context context, int position, String reciever) {
        // Create Intent
        Intent viewIntent = new Intent(context, SignalReceiver.class);
        viewIntent.setAction(Flippy.ACTION);
        viewIntent.putExtra("position", position);
        viewIntent.putExtra(reciever, true);

        // Send local broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(viewIntent);
    }

    /**
     * OK dismisses the dialog and opens CardVerification, while Later only dismisses it. The
     * dialog needs a context that can show windows, such as an Activity, and that context also
     * starts the next screen.
     */
    public static void showVerificationPrompt(final Context context) {
        new MaterialDialog.Builder(context)
                .title("Flippy Campus Purchase")
                .content("To get this deal, first get verified as a student and continue.")
                .cancelable(true)
                .contentLineSpacing(1.2f)
                .positiveText("Ok")
                .negativeText("Later")
                .buttonRippleColor(ContextCompat.getColor(context,R.color.flippy_accent_color))
                .negativeColor(ContextCompat.getColor(context,R.color.flippy_light_header))
                .positiveColor(ContextCompat.getColor(context,R.color.flippy_orange))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        context.startActivity(new Intent(context, CardVerification.class));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Here action is the name of a string extra holding key, not the intent action. The intent
     * action is always Flippy.ACTION, and the reciever flag works as in the other overload.
     */
    public static void sendBroadCast(Context context,  String reciever, String action, String key) {
        Intent viewIntent = new Intent(context, SignalReceiver.class);
        viewIntent.setAction(Flippy.ACTION);
        viewIntent.putExtra(reciever, true);
        viewIntent.putExtra(action, key);

        LocalBroadcastManager.getInstance(context).sendBroadcast(viewIntent);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        int length = Toast.LENGTH_SHORT;

        // Any true value picks the long duration; false keeps the short one.
        if (isLong) {
            length = Toast.LENGTH_LONG;
        }

        Toast.makeText(context, message, length).show();
    }

    /**
     * Shows a dialog with a single OK button that only dismisses it. It can also be cancelled by
     * tapping outside or pressing back.
     */
    public static void showNotice(Context context, String title, String content){
        new MaterialDialog.Builder(context)
                .title(title)
                .content(content)
                .cancelable(true)
                .contentLineSpacing(1.2f)
                .positiveText("Ok")
                .buttonRippleColor(ContextCompat.getColor(context,R.color.flippy_accent_color))
                .negativeColor(ContextCompat.getColor(context,R.color.flippy_light_header))
                .positiveColor(ContextCompat.getColor(context,R.color.flippy_orange))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public static void showFaceBookInvite(Activity activity) {

        String linkUrl = "https://fb.me/YOUR_APP_LINK_ID";
        String previewImageUrl = activity.getString(R.string.flippy_invite_image);
        // Checks compatibility of Facebook sdk
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(linkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(activity, content);

            // Reset boolean key
            PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).edit().
                    putBoolean("isFirstInvite",false).apply();
        }

    }

    /**
     * Returns the SIM's country ISO code in upper case. "GH" is returned only when the system
     * gives back no TelephonyManager.
     */
    public static String getShortCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = "GH";
        if (telephonyManager != null) {
            countryCode = telephonyManager.getSimCountryIso().toUpperCase();
        }
        return countryCode;
    }

    public static String getAppLink(){
        return "https://play.google.com/store/apps/details?id=com.sysaro.flippy.app";
    }

    /**
     * Draws a number in [min, max] inclusive and maps 1 to 14 onto colour resources. Any other
     * draw keeps R.color.blue; for example, randColor(14, 0) returns blue when 0 comes up. Draws 9
     * and 12 both give colorTill. When max is below min the bound passed to nextInt is zero or
     * less, and Random throws IllegalArgumentException.
     */
    public static int randColor(int max, int min) {
        Random rand = new Random();
        int randomNum = rand.nextInt((max - min) + 1) + min;
        int color = R.color.blue;

        if (randomNum == 1) {
            color = R.color.colorRed;
        } else if (randomNum == 2) {
            color = R.color.colorBlueGrey;
        } else if (randomNum == 3) {
            color = R.color.twitter_blue;
        } else if (randomNum == 4) {
            color = R.color.colorBrown;
        } else if (randomNum == 5) {
            color = R.color.green;
        } else if (randomNum == 6) {
            color = R.color.colorDeepPurple;
        } else if (randomNum == 7) {
            color = R.color.facebook_blue;
        } else if (randomNum == 8) {
            color = R.color.colorPink;
        } else if (randomNum == 9) {
            color = R.color.colorTill;
        } else if (randomNum == 10) {
            color = R.color.light_red;
        } else if (randomNum == 11) {
            color = R.color.colorLightGreen;
        } else if (randomNum == 12) {
            color = R.color.colorTill;
        } else if (randomNum == 13) {
            color = R.color.colorOrange;
        } else if (randomNum == 14) {
            color = R.color.colorDeepIndigo;
        }

        return color;
    }

    /**
     * For example, getRandom(5, 1) asks nextInt for a value in [0, 5) and adds 1, giving 1 to 5.
     */
    public static int getRandom(int max, int min) {
        Random rand = new Random();
        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    public static String formatRep(int num) {
        // Negative numbers also take this branch and come back unchanged.
        if (num < 1000) {
            return String.valueOf(num);
        }

        String formatted;
        // The pattern keeps the exponent a multiple of three, and dividing its last digit by 3
        // picks the suffix: 3, 6 and 9 give "k", "m" and "b". An int never goes past an exponent
        // of 9, so one digit is enough.
        String[] suffix = {"", "k", "m", "b", "t"};
        formatted = new DecimalFormat("##0E0").format(num);
        // Replace the engineering exponent with its suffix, then trim to at most 4 characters
        formatted = formatted.replaceAll("E[0-9]", suffix[Character.getNumericValue(formatted.charAt(formatted.length() - 1)) / 3]);
        // Drops the character just before the suffix until the result fits. For example, 5821
        // becomes "5.821E3", then "5.821k", then "5.82k", then "5.8k". A bare trailing dot as in
        // "10.k", or comma as in "10,k" where the locale uses one, is also dropped, giving "10k".
        while (formatted.length() > 4 || formatted.matches("[0-9]+[.,][a-z]")) {
            formatted = formatted.substring(0, formatted.length() - 2) + formatted.substring(formatted.length() - 1);
        }
        return formatted;
    }

    /**
     * Only exactly 1 stays singular. Every other count, zero included, is compacted by formatRep
     * and gets "s" appended; for example, formatItem(0, "like") gives "0 likes".
     */
    public static String formatItem(int rep, String item) {
        String message;
        if (rep == 1) {
            message = String.valueOf(rep).concat(" " + item);
        } else {
            message = formatRep(rep).concat(" " + item.concat("s"));
        }
        return message;
    }

    /**
     * Same pluralising rule as formatItem, but the count is printed in full; format(2500, "deal")
     * gives "2500 deals".
     */
    public static String format(int rep, String item) {
        String message;
        if (rep == 1) {
            message = String.valueOf(rep).concat(" " + item);
        } else {
            message = String.valueOf(rep).concat(" " + item.concat("s"));
        }
        return message;
    }

    public static boolean isConnectedNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The result is true when the active network is connected or still connecting, and false
        // when there is no active network.
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
    }

    /**
     * ShowWebView reads the page to load from the "url" extra and the heading from the "title"
     * extra.
     */
    public static void startBrowser(Context context, String url, String title) {
        Intent webview = new Intent(context, ShowWebView.class);
        webview.putExtra("url", url);
        webview.putExtra("title",title);
        context.startActivity(webview);
    }

    /**
     * Shares the bitmap with its caption and a fixed hashtag through the Facebook share dialog.
     * When that dialog cannot show the content, the caption is turned from HTML into plain text
     * and sent to WhatsApp through showInvite, which appends the app link.
     */
    public static void shareImageFacebook(Activity context,Bitmap bitmap, String message){

        ShareDialog dialog = new ShareDialog(context);

        SharePhoto photo  = new SharePhoto.Builder().setBitmap(bitmap).setCaption(message).build();

        ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag("#FlippyDeals").build();

        ShareContent content = new ShareMediaContent.Builder().addMedium(photo).setShareHashtag(hashtag).build();

        if (dialog.canShow(content)) {
            dialog.show(content);
        }else{
            message = String.valueOf(Html.fromHtml(message));
            showInvite(context,message);
        }
    }

    /**
     * Records a sharing event, then lists Facebook and WhatsApp. The second itemsCallback is the
     * one left on the builder, so it handles the tap.
     */
    public static void shareFeed(final Activity activity,final DealsFeed dealsFeed) {

        String TAG = "DEALS_SHARING";
        AppTracking appTracking = new AppTracking(activity);
        appTracking.trackUsage(TAG, TAG, TAG);

        List<String> items = new ArrayList<>();
        items.add("Facebook");
        items.add("WhatsApp");

        new MaterialDialog.Builder(activity)
                .title("Share To")
                .items(items)
                .cancelable(true)
                .contentLineSpacing(1.2f)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                    }
                }).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                // The public link is built from the feed's feed_id, and both share targets receive
                // it.
                String feedLink = "https://www.deals.example/deals/" + dealsFeed.feed_id + "/";

                String type = dealsFeed.type_of_post;
                String content;
                // Deals pair the title with the discount value, while donations and events pair it
                // with the body text. Any other type sends only the title followed by the
                // blank-line separator.
                if(type.equalsIgnoreCase("deal")) {
                    content = String.format("%s \n\n%s", dealsFeed.title, dealsFeed.discount_value);
                }else if(type.equalsIgnoreCase("donation")) {
                    content = String.format("%s \n\n%s", dealsFeed.title, dealsFeed.content);
                }else if(type.equalsIgnoreCase("event")) {
                    content = String.format("%s \n\n%s", dealsFeed.title, dealsFeed.content);
                }else {
                    content = String.format("%s \n\n%s", dealsFeed.title, "");
                }

                // Index 0 matches "Facebook" because it was added to the list first; every other
                // index goes to WhatsApp. If items are reordered or added, this check has to
                // follow.
                if(which == 0){
                    shareFacebook(activity,feedLink,content);
                }else{
                    showFeedShare(activity,content,feedLink);
                }

            }
        }).show();
    }

    /**
     * Shares the link with the text as its quote and a fixed hashtag. When the Facebook dialog
     * cannot show it, the user gets a "Sharing failed" toast instead.
     */
    public static void shareFacebook(Activity context, String feedLink, String content){

        ShareDialog dialog = new ShareDialog(context);

        ShareHashtag hashtag = new ShareHashtag.Builder().setHashtag("#FlippyDeals").build();

        ShareContent shareContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(feedLink))
                .setQuote(content).setShareHashtag(hashtag).build();

        if (dialog.canShow(shareContent)) {
            dialog.show(shareContent);
        }else{
            Toast.makeText(context, "Sharing failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The text is sent straight to the WhatsApp package with the link after a blank line. The
     * new-task flag lets a non-Activity context start it. If no activity handles the intent, the
     * exception is caught and a toast shown, so the caller never sees it.
     */
    public static void showFeedShare(Context context, String content, String feedLink) {

        content = content + "\n\n" + feedLink;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try{
            context.startActivity(sendIntent);
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, "Sharing Failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Records a sharing event, then sends the content as plain text through the system send
     * action. The app link is joined straight onto the end of the content, so callers add their
     * own trailing space or newline.
     */
    public static void shareText(Activity activity, String content) {
        String TAG = "DEALS_SHARING";
        AppTracking appTracking = new AppTracking(activity);
        appTracking.trackUsage(TAG, TAG, TAG);
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setHtmlText(Mics.getAppLink())
                .setText(content + Mics.getAppLink())
                .getIntent();

        activity.startActivity(shareIntent);
    }

    public static void hideKeyboard(Activity activity) {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * album must hold a JSON array of strings, and it is parsed and cast before anything else,
     * even for video posts. A non-empty video_url wins and returns the thumbnail. Otherwise the
     * first album entry is used, and "" comes back when the album is empty.
     */
    public static String getDealImage(DealsFeed dealsFeed) {
        JsonParser jsonParser = new JsonParser();
        JsonArray imageArray = (JsonArray) jsonParser.parse(dealsFeed.album);
        String image = "";

        if(!dealsFeed.video_url.isEmpty()) {
           image = dealsFeed.video_thumb;
        }else if (imageArray.size() >= 1) {
            image = imageArray.get(0).getAsString();
        }

        return image;
    }

    /**
     * Sends a fixed invite with the app link to WhatsApp, then records the invite through
     * FriendCall. startActivity runs first, so if it throws, sendInvite is not reached.
     */
    public static void showInvite(Context context, String name, String number){

        String message = "Hi, get good deals on campus on the Flippy Campus APP. Get it here: "
                + getAppLink() ;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(sendIntent);
        new FriendCall(context).sendInvite(name,number);
    }

    /**
     * Appends the app link after a blank line and sends the result to WhatsApp as plain text.
     */
    public static void showInvite(Context context, String message){

        message = message + "\n\n" + getAppLink();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.setType("text/plain");
        sendIntent.setPackage("com.whatsapp");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(sendIntent);
    }

    public static void sendFeedback(Activity activity) {
        FeedbackDialog feedbackDialog = new FeedbackDialog();
        feedbackDialog.showDialog(activity);
    }

    /**
     * Input must match the millisecond pattern with a literal 'Z'. An unparseable value yields ""
     * rather than an exception. The 'Z' marks UTC, so the input is read in UTC and shown in the
     * device's zone.
     */
    public static String formatTime(String dateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String finalDate = "";
        try {
            Date date = simpleDateFormat.parse(dateTime);
            // Output has the full weekday and month names in the device locale and a 12-hour clock
            // with an AM/PM marker. Since no zone is set on this formatter, it uses the device's
            // default zone.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE d',' MMMM yyyy 'at' hh:mm:ss a", Locale.getDefault());
            finalDate = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalDate;
    }

    /**
     * Takes the characters at positions 4 and 5 and maps them to a carrier name. For example, a
     * string whose fifth and sixth characters are "54" yields "MTN", and any code not listed also
     * falls back to "MTN". The input must be at least six characters long, or substring throws.
     */
    public static String predictNetwork(String network) {
        String predicted;

        network = network.substring(4,6);

        switch (network){
            case "20":
                predicted = "VODAFONE";
                break;
            case "50":
                predicted = "VODAFONE";
                break;
            case "24":
                predicted = "MTN";
                break;
            case "54":
                predicted = "MTN";
                break;
            case "55":
                predicted = "MTN";
                break;
            case "27":
                predicted = "TIGO";
                break;
            case "57":
                predicted = "TIGO";
                break;
            case "26":
                predicted = "AIRTEL";
                break;
            case "56":
                predicted = "AIRTEL";
                break;
            default:
                predicted = "MTN";
                break;
        }

        return predicted;
    }

}
