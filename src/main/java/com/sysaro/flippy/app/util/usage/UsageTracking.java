/*
 * Logs single analytics events to Facebook app events, Fabric Answers and Firebase Analytics, one
 * method per event kind. The only state is the context given to the constructor, used for the
 * Facebook logger; the Firebase method takes its own Activity instead. Methods are independent,
 * can be called in any order, and none returns a result.
 */
package com.sysaro.flippy.app.util.usage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.RatingEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class UsageTracking {
    private Context context;
    public UsageTracking(Context context){
        super();
        this.context =  context;
    }

    /**
     * Logs a Facebook app event.
     * @param id -> content id
     * @param title -> the event name
     * @param type -> the content type
     * @param contentAboutSearch -> the description
     */
    public void setFacebookTrack(String id, String title, String type, String contentAboutSearch){
        // A new logger is made on every call; title becomes the event name and the other three
        // values go in as parameters.
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        Bundle params = new Bundle();
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,id);
        params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE,type);
        params.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION,contentAboutSearch);
        logger.logEvent(title, params);
    }

    /**
     * content must not be null. Empty text becomes a placeholder, and text over 100 characters
     * keeps only its first 90: 101 characters log as 90, while 100 log unchanged.
     */
    public void setFabricContentView(String id,String type,String content){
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
     * title names the custom event; type is stored under the Title attribute and content under
     * Description, after the same placeholder and length rule as setFabricContentView.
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
     * text1 is logged as the query as given; only text2 is checked, so it must not be null, and an
     * empty text2 is logged as Empty Search.
     */
    public void setFabricSearchEvent(String text1,String text2){

        if (text2.isEmpty()) {
            text2 = "Empty Search";
        }

        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(text1)
                .putCustomAttribute("Custom String", text2)
        );

    }

    /**
     * All four values are passed to Answers unchanged, with no empty or length checks.
     */
    public void setFabricSharingEvent(String id,String method,String type,String contentName){

        Answers.getInstance().logShare(new ShareEvent()
                .putMethod(method)
                .putContentName(contentName)
                .putContentType(type)
                .putContentId(id));
    }


    /**
     * The rating goes in as the rating value, and contentType is logged as the content type.
     */
    public void setFabricRatingEvent(String id, int rating,String contentType,String contentName){

        // Content name and id go in as given, with no checks on the rating range.
        Answers.getInstance().logRating(new RatingEvent()
                .putRating(rating)
                .putContentName(contentName)
                .putContentType(contentType)
                .putContentId(id)
        );

    }

    /**
     * success records whether the login worked, and method names how it was attempted.
     */
    public void setFabricLoginEvent(String method,boolean success){
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod(method)
                .putSuccess(success));
    }
    public void setFabricSignUpEvent(String method,boolean success){
        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod(method)
                .putSuccess(success));
    }

    /**
     * Only the invite method is sent.
     */
    public void setFabricInviteEvent(String method){
        Answers.getInstance().logInvite(new InviteEvent()
                .putMethod(method));
    }


    /**
     * Uses the passed Activity, not the stored context; eventstring names the event and the other
     * three values fill item id, item name and content type.
     */
    public void fireBaseTrackCustom(Activity context, String event_id, String eventstring, String name, String type){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, event_id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME,name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        mFirebaseAnalytics.logEvent(eventstring, params);
    }




}
