/*
 * Shows a static about screen: it inflates the layout, installs the toolbar as the action bar with
 * an up arrow, sets the title from a string resource, and records the visit through three tracking
 * calls. Pressing the toolbar's up button closes the screen rather than opening a parent screen.
 */
package com.sysaro.flippy.app.mics;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.sysaro.flippy.app.util.usage.UsageTracking;

public class About extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         /*Set the content view*/
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns a bar here only because setSupportActionBar has already
        // installed the layout's toolbar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDefaultDisplayHomeAsUpEnabled(true);

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(R.string.about_text);

        DataOperation dataOperation = new DataOperation(this);
        // The stored user is read before tracking because the Facebook event below is keyed by its
        // email.
        User user = dataOperation.getUser();
        UsageTracking tracking = new UsageTracking(this);



        // App usage tracking
        String TAG = "ABOUT";
        AppTracking appTracking = new AppTracking(this);
        appTracking.trackUsage(TAG, TAG, TAG, TAG);

        // Set facebook implementation
        tracking.setFacebookTrack(user.user_email, "About Panel", "About panel", "About panel");
        // Fabric custom event
        tracking.setFabricCustomEvent("AboutPanel", "About panel", "About panel");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Home is the up arrow enabled in onCreate, and finishing returns to whichever screen
        // started this one. Every other item is passed to the framework.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }




}
