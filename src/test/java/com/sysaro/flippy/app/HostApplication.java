package com.sysaro.flippy.app;

import android.content.pm.ProviderInfo;

import com.facebook.internal.FacebookInitProvider;
import com.sysaro.flippy.app.util.Flippy;

import org.robolectric.Shadows;

/**
 * The host's part of starting the app: a device creates the manifest's content providers before
 * Application.onCreate, Robolectric does not. So this creates the declared Facebook init provider,
 * then runs the app's own Flippy.onCreate.
 */
public class HostApplication extends Flippy {
    @Override
    public void onCreate() {
        ProviderInfo info = new ProviderInfo();
        info.authority = getPackageName() + ".FacebookInitProvider";
        new FacebookInitProvider().attachInfo(this, info);
        // This host has no Google Play services: binding to its ad-id service fails at once, as on
        // a device without them, instead of leaving the SDK's background task waiting for ever.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
