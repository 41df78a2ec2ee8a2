package com.sysaro.flippy.app.onboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.usage.AppTracking;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash helps you to check if the User exist .
 * or send the user to where he need to go
 */

public class Splash extends Activity {
    private static String TAG = "DEALS_SPLASH";
    private Context context;
    private User user;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        Intent intent = new Intent();
        // One-second pause before routing users who are not yet fully set up.
        final int DELAY = 1000;
        timer = new Timer();

        /*App Tracking*/
        new AppTracking(this).trackUsage(TAG, TAG, TAG, TAG);

        user = new DataOperation(context).getUser();

        // Users with a community skip the layout and the delay and go straight to Home. Cancelling
        // the unused timer ends its background thread.
        if (user != null && user.community_id != null && !user.community_id.isEmpty()) {
            timer.cancel();
            intent.setClass(context, Home.class);
            startActivity(intent);
        } else {
            setContentView(R.layout.activity_splash_screen);
            // The task runs on the timer's own thread, not the main thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean isNotNamed, isNotCampused;
                    if (user != null) {
                        isNotNamed = user.first_name == null || user.first_name.isEmpty();
                        isNotCampused = user.community_id == null || user.community_id.isEmpty();
                        // The community check comes first, so a user missing both community and
                        // name goes to ChooseSchool.
                        if (isNotCampused) {/*The user already enter information but not campus*/
                            intent.setClass(context, ChooseSchool.class);
                            startActivity(intent);
                        } else if (isNotNamed) {/*The user already enter information but not name*/
                            intent.setClass(context, UpdateName.class);
                            startActivity(intent);
                        } else {
                            intent.setClass(Splash.this, Home.class);
                            startActivity(intent);
                        }
                    } else {/* No already a user*/
                        intent.setClass(context, PhoneNumber.class);
                        startActivity(intent);
                    }
                }
            }, DELAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash out of the back stack, whichever route was taken.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the timer's thread, and drops its task if the user left before the delay ran out.
        timer.cancel();
    }
}
