/*
 * Builds the same toolbar and custom title as the other settings screens, then reads this app's
 * PackageInfo to print its version name and code. If the lookup fails, the exception is sent to
 * Crashlytics and the version text keeps its layout default.
 */
package com.sysaro.flippy.app.mics;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.sysaro.flippy.app.R;

/**
 * Shows the installed version name and code, read the way Home reads them.
 */
public class VersionInfo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_version_info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Cleared so the custom textViewTitle is the only title shown.
        actionBar.setTitle("");

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText("Version");

        TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        try {
            // Flags 0 ask for the basic package info, which already carries both version fields.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example versionName "1.2" and versionCode 7 show "Version 1.2 (7)".
            textViewVersion.setText("Version " + pInfo.versionName + " (" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow just closes this screen.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                // Items other than up keep the superclass behaviour.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
