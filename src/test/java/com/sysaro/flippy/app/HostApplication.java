package com.sysaro.flippy.app;

import android.content.pm.ProviderInfo;

import com.facebook.internal.FacebookInitProvider;
import com.sysaro.flippy.app.util.Flippy;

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
        super.onCreate();
    }
}
