/*
 * Application class that sets up process-wide libraries at startup and keeps one lazily built
 * video cache proxy. On creation it installs multidex, starts crash reporting and analytics, push
 * notifications and Facebook app events. It then fetches payment info and stores its "content"
 * string in default shared preferences under PAYMENT_INFO. getProxy casts the caller's application
 * context to this class, so it only works with a context from this app.
 */
package com.sysaro.flippy.app.util;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.JsonDataManipulation;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

public class Flippy extends Application {

    /**
     * Mics.sendBroadCast sets this as the intent action on every local broadcast it builds for
     * SignalReceiver.
     */
    public static final String ACTION = "FLIPPY.CAMPUS";
    public static int INVITE_COUNT = 0;
    private HttpProxyCacheServer proxy;

    static {
        // The static block runs once, when the class loads, before any screen inflates vector
        // drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex has to be installed here, before classes from secondary dex files are loaded.
        MultiDex.install(Flippy.this);
    }

    @Override
    public void onCreate() {
        MultiDex.install(Flippy.this);
        super.onCreate();

        Fabric.with(this,new Answers(),new Crashlytics());

        // Pushes that arrive while the app is in the foreground are shown as system notifications.
        // The device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        FacebookSdk.isInitialized();
        AppEventsLogger.activateApp(this);

        // Check payment settings and store in settings
        getPaymentInfo();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        Flippy app = (Flippy) context.getApplicationContext();
        // The first call builds the proxy and stores it on the application, and later calls return
        // that same instance.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // The cap is 1024 * 1024 * 1024 bytes.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }

    private void getPaymentInfo() {
        String url = GlobalVariables.getBaseUrl() + "payment_info/";
        // The request uses the app's default token rather than a user token, so it can run before
        // anyone signs in.
        Ion.with(getApplicationContext())
                .load(url)
                .setHeader("Authorization","Token " + GlobalVariables.getDefaultToken())
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // The preference is written only when there is no error and the body has
                        // "content". Otherwise any value already stored stays in place.
                        if(e == null && result != null && result.has("content")){
                            String payContent= JsonDataManipulation.getStringJsonData(result,"content");
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().
                                    putString("PAYMENT_INFO", payContent).apply();
                        }
                    }
                });
    }

}
