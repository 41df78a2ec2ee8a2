/*
 * Sends app usage and purchase events to Facebook app events, Fabric Answers and Firebase
 * Analytics. An instance built from an Activity also loads the stored User, whose id then replaces
 * the caller's description text in each usage event; one built from a Context has no user, so the
 * caller's text is sent. The trackUsage methods fan one call out to the private per-service
 * helpers, and the purchase methods parse a deal's price string into an amount and a currency
 * before logging to Answers.
 */
package com.sysaro.flippy.app.util.usage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;

import java.math.BigDecimal;
import java.util.Currency;

public class AppTracking {
    /**
     * Context for the Facebook logger and the Firebase instance; both constructors set it.
     */
    private Context context;
    private Activity activity;
    /**
     * Stays null when built with the Context constructor, so trackUsage then falls back to the
     * caller's text.
     */
    private User user;


    public AppTracking(Activity activity){
        super();
        this.activity =  activity;
        this.context = activity.getBaseContext();
        // The user is read once, at construction.
        DataOperation db = new DataOperation(context);
        user = db.getUser();

    }

    public AppTracking(Context context){
        super();
        this.context =  context;
    }

    /**
     * Sends one event to all three services; Firebase gets type as the event name, title as the
     * item name and the uid as the content type.
     */
    public void trackUsage(String id, String title, String type, String contentAboutSearch){

        // The description sent with each event: the caller's text, or the user id when a user was
        // loaded.
        String uid = contentAboutSearch;

        if(user!=null){
            uid = user.user_id;
        }

        //Facebook
        setFacebookTrack(id,title,type,uid);
        //Fabric
        setFabricContentView(id, type,uid);

        // The Answers custom event is named after the content id, with type under Title and the
        // uid as Description.
        setFabricCustomEvent(id, type,uid);

        //Firebase
        fireBaseTrackCustom(context, id, type, title, uid);
    }
    /**
     * Like the four-argument form, but title serves as both event name and content type, and
     * nothing goes to Firebase.
     */
    public void trackUsage(String id, String title, String contentAboutSearch){

        String uid = contentAboutSearch;

        if(user!=null){
            uid = user.user_id;
        }

        //Facebook
        setFacebookTrack(id,title,title,uid);
        //Fabric
        setFabricContentView(id, title,uid);

        setFabricCustomEvent(id, title,uid);
    }



    /**
     * Logs a Facebook app event.
     * @param id -> content id
     * @param title -> the event name
     * @param type -> the content type
     * @param uid -> the description, the user id when a user is known
     */
    private void setFacebookTrack(String id, String title, String type,String uid){
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,id);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,type);
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION,uid);
        logger.logEvent(title, params);
    }
    /**
     * content must not be null, as isEmpty is called on it. Empty text becomes a placeholder; text
     * over 100 characters is cut to its first 90, so 150 characters become 90 while exactly 100
     * are kept.
     */
    private void setFabricContentView(String id,String type,String content){
        if (content.isEmpty()) {
            content = "No content, probably image";
        }
        if(content.length()>100){
            content = content.substring(0,90);
        }

     Answers.getInstance().logContentView(new ContentViewEvent()
             .putContentName(content)
             .putContentType(type)
             .putContentId(id));
    }

    /**
     * Same placeholder and length rule as setFabricContentView; title names the Answers custom
     * event.
     */
    public void setFabricCustomEvent(String title,String type,String content){
        if (content.isEmpty()) {
            content = "No content, probably image";
        }
        if(content.length()>100){
            content = content.substring(0,90);
        }
        Answers.getInstance().logCustom(new CustomEvent(title)
                .putCustomAttribute("Title",type)
                .putCustomAttribute("Description", content));
    }


    /**
     * The Firebase event is named by eventstring, and the last argument lands in CONTENT_TYPE.
     */
    private void fireBaseTrackCustom(Context context, String event_id, String eventstring, String name, String type){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, event_id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        mFirebaseAnalytics.logEvent(eventstring, params);
    }

    public void trackPurchase(DealsFeed deal, int qty, boolean success){
        // Keeps only digits and dots, so "usd 12.50" gives "12.50", parsed as 12.5; text with no
        // digits leaves an empty string and parseDouble throws NumberFormatException.
        String newPrice  = deal.new_price.replaceAll("[^\\d.]", "");
        Double price = Double.parseDouble(newPrice);
        // The currency code is the text before the first space, upper-cased; Currency.getInstance
        // throws IllegalArgumentException unless it is an ISO 4217 code. For "usd 12.50" and qty 2
        // the logged price is 25.0 in USD.
        String currency = deal.new_price.split(" ")[0];

        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(BigDecimal.valueOf(price*qty))
                .putCurrency(Currency.getInstance(currency.toUpperCase()))
                .putItemName(deal.title)
                .putItemType(deal.type_of_post)
                .putItemId(deal.feed_id)
                .putSuccess(success));
    }

    public void trackPurchaseStart(DealsFeed deal, int qty){
        // Price and currency are parsed exactly as in trackPurchase, with the same exceptions on a
        // malformed price.
        String newPrice  = deal.new_price.replaceAll("[^\\d.]", "");
        Double price = Double.parseDouble(newPrice);
        String currency = deal.new_price.split(" ")[0];

        // The total is unit price times quantity, as in trackPurchase; qty also goes in as the
        // item count.
        Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(BigDecimal.valueOf(price*qty))
                .putCurrency(Currency.getInstance(currency.toUpperCase()))
                .putItemCount(qty));

    }


}
