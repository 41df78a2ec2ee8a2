/*
 * Builds the notification settings list and turns each row tap into a choice dialog whose pick is
 * written to the default shared preferences. The row positions in the click switch follow the
 * order in which items are added to the list. Each dialog passes its chosen index to a setter,
 * which maps it to a stored boolean, int or string and shows a toast. The three on/off setters
 * then restart the screen through refresh, which finishes this activity and relaunches it with the
 * intent that started it. Opening the screen also logs Facebook and Fabric events keyed by the
 * stored user's email.
 */
package com.sysaro.flippy.app.mics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.setting.SettingAdapter;
import com.sysaro.flippy.app.item.SettingItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.usage.UsageTracking;

import java.util.ArrayList;
import java.util.List;

public class Setting extends AppCompatActivity {
    /**
     * Context and intent are fields so that the anonymous click and dialog callbacks, and refresh,
     * can reach them after onCreate returns.
     */
    private Context context;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar just installed, so this call must follow
        // setSupportActionBar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        // The heading goes into the layout's own text view, and the action bar title is cleared so
        // that only that text view shows a title.
        textViewTitle.setText("Settings");
        actionBar.setTitle("");

        context = this;
        intent = getIntent();

        DataOperation dataOperation = new DataOperation(context);
        // The user record is read up front because the tracking calls at the end of onCreate use
        // its email.
        User user = dataOperation.getUser();

        // Create list of items
        List<SettingItem> settingItems = new ArrayList<>();
        // Create the setting items
        SettingItem settingNotification = new SettingItem("Notice alert",
                "turn notification on or off", true);

        // Only the three on/off rows pass true as the third argument; the tone, vibration, light
        // and reminder rows pass false.
        SettingItem flipNotification = new SettingItem("Flip alert",
                "turn notification on or off", true);

        SettingItem flipCommentNotification = new SettingItem("Flip comment alert",
                "turn notification on or off", true);

        SettingItem settingTone = new SettingItem("NotificationFeed tone",
                "select notification tone", false);

        SettingItem vibration = new SettingItem("NotificationFeed vibration",
                "select vibration type", false);

        SettingItem light = new SettingItem("NotificationFeed Light",
                "select notification light", false);

        SettingItem settingReminder = new SettingItem("Reminder time",
                "tell flippy when to remind you before events", false);

        // Add list items
        settingItems.add(settingNotification);
        // The order of these adds fixes each row's position, and the click switch below matches on
        // positions 0 to 6. Adding or reordering rows means updating both places.
        settingItems.add(flipNotification);
        settingItems.add(flipCommentNotification);
        settingItems.add(settingTone);
        settingItems.add(vibration);
        settingItems.add(light);
        settingItems.add(settingReminder);

        // Find listview
        ListView listView = (ListView) findViewById(R.id.listView);

        // Create adapter
        SettingAdapter adapter = new SettingAdapter(this,
                R.layout.notification_setting_list_item, settingItems);

        // Set adapter
        listView.setAdapter(adapter);

        // Register listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                MaterialDialog.Builder builder;
                // Positions follow the list order: 0 news, 1 flip, 2 flip comment, 3 tone, 4
                // vibration, 5 light, 6 reminder. A position with no case opens nothing.
                switch (position) {
                    case 0:
                        builder = new MaterialDialog.Builder(context)
                                .title("News notification")
                                .items(new String[]{"On", "Off"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        setNotificationState(which);
                                    }
                                });
                        // show builds and displays the dialog. The callback runs only when a row
                        // is tapped, so dismissing the dialog without a pick writes nothing.
                        builder.show();
                        break;
                    case 1:
                        builder = new MaterialDialog.Builder(context)
                                .title("Flip notification")
                                .items(new String[]{"On", "Off"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        setFlipState(which);
                                    }
                                });
                        builder.show();
                        break;
                    case 2:
                        builder = new MaterialDialog.Builder(context)
                                .title("Flip comment notification")
                                .items(new String[]{"On", "Off"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        setFlipCommentState(which);
                                    }
                                });
                        builder.show();
                        break;
                    case 3:
                        builder = new MaterialDialog.Builder(context)
                                .title("Choose alarm ringtone")
                                .items(new String[]{"Default", "Flippy"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        setNotificationSound(which);
                                    }
                                });
                        builder.show();
                        break;
                    case 4:
                        builder = new MaterialDialog.Builder(context)
                                .title("Choose vibration type")
                                .items(new String[]{"None", "Short", "Long"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        setNotificationVibration(which);
                                    }
                                });
                        builder.show();
                        break;
                    case 5:
                        builder = new MaterialDialog.Builder(context)
                                .title("Choose notification light")
                                .items(new String[]{"Default", "White", "Blue", "Green", "Red"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        setNotificationLight(which);
                                    }
                                });
                        builder.show();
                        break;
                    case 6:
                        builder = new MaterialDialog.Builder(context)
                                .title("Remind me before")
                                .items(new String[]{
                                        "0 minute",
                                        "5 minutes",
                                        "10 minutes",
                                        "15 minutes",
                                        "30 minutes",
                                        "1 hour",
                                        "1 day"})
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // Converts the picked row to minutes. For example, row 5
                                        // gives 60 and row 6 gives 1440, one day. Any unmatched
                                        // index keeps the initial 0.
                                        int delay = 0;
                                        switch (which) {
                                            case 0:
                                                delay = 0;
                                                break;
                                            case 1:
                                                delay = 5;
                                                break;
                                            case 2:
                                                delay = 10;
                                                break;
                                            case 3:
                                                delay = 15;
                                                break;
                                            case 4:
                                                delay = 30;
                                                break;
                                            case 5:
                                                delay = 60;
                                                break;
                                            case 6:
                                                delay = 1440;
                                                break;
                                        }
                                        setAlarm(delay);
                                    }
                                });
                        builder.show();
                        break;
                }
            }
        });

        // Fabric and facebook
        UsageTracking usageTracking = new UsageTracking(context);

        // set Facebook implementation
        usageTracking.setFacebookTrack(user.user_email, "NotificationFeed Settings"
                , "NotificationFeed Settings",
                "NotificationFeed Settings");

        // Fabric custom event
        usageTracking.setFabricCustomEvent("NotificationSettings", "NotificationFeed Settings",
                "NotificationFeed Settings");

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow enabled in onCreate and closes this screen; other items go to the
        // superclass.
        boolean result;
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


    /**
     * which 0 writes true under isNotification and any other value writes false. A toast then
     * confirms the choice, and refresh restarts the screen so onCreate rebuilds the list.
     */
    private void setNotificationState(int which) {
        if (which == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isNotification", true).commit();
            Toast.makeText(context, "NotificationFeed turned on", Toast.LENGTH_LONG).show();
        } else {
            // apply returns before the write reaches disk, while commit in the On branch above
            // blocks until the value is written.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isNotification", false).apply();
            Toast.makeText(context, "NotificationFeed turned off", Toast.LENGTH_LONG).show();
        }
        refresh();
    }

    /**
     * Follows the same pattern as setNotificationState, using the isFlipOn key and the same toast
     * texts.
     */
    private void setFlipState(int which) {
        if (which == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFlipOn", true).commit();
            Toast.makeText(context, "NotificationFeed turned on", Toast.LENGTH_LONG).show();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFlipOn", false).apply();
            Toast.makeText(context, "NotificationFeed turned off", Toast.LENGTH_LONG).show();
        }
        refresh();
    }

    /**
     * Follows the same pattern again, using the isFlipCommentOn key.
     */
    private void setFlipCommentState(int which) {
        if (which == 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFlipCommentOn", true).commit();
            Toast.makeText(context, "NotificationFeed turned on", Toast.LENGTH_LONG).show();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFlipCommentOn", false).apply();
            Toast.makeText(context, "NotificationFeed turned off", Toast.LENGTH_LONG).show();
        }
        refresh();
    }

    /**
     * Stores the minute count under isAlarmDelay. For the one-day choice the toast reads 1440
     * minutes.
     */
    private void setAlarm(int minutes) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("isAlarmDelay", minutes).apply();
        Toast.makeText(context, "Flippy will remind you " + minutes + " minutes to events", Toast.LENGTH_LONG).show();
    }

    /**
     * Any index other than 0 or 1 falls into long, so the three dialog rows map to none, short and
     * long.
     */
    private void setNotificationVibration(int which) {
        String vib;
        if (which == 0) {
            vib = "none";
        } else if (which == 1) {
            vib = "short";
        } else {
            vib = "long";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("vibration", vib).apply();
        Toast.makeText(context, "NotificationFeed vibration set to " + vib, Toast.LENGTH_LONG).show();
    }

    /**
     * The stored value is the index under light, not the name; for example, picking Blue stores 2.
     * Any index above 3 is named red in the toast.
     */
    private void setNotificationLight(int which) {
        String lightName;
        if (which == 0) {
            lightName = "default";
        } else if (which == 1) {
            lightName = "white";
        } else if (which == 2) {
            lightName = "Blue";
        } else if (which == 3) {
            lightName = "Green";
        } else {
            lightName = "red";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("light", which).apply();
        Toast.makeText(context, "NotificationFeed light set to " + lightName, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the index under sound, with 0 named Default and any other value named Flippy. It uses
     * commit, so the write finishes before the toast appears.
     */
    private void setNotificationSound(int which) {
        String soundName;
        if (which == 0) {
            soundName = "Default";
        } else {
            soundName = "Flippy";
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sound", which).commit();
        Toast.makeText(context, "NotificationFeed sound set to " + soundName, Toast.LENGTH_LONG).show();
    }


    /**
     * finish ends this instance and startActivity relaunches it with the original intent, so
     * onCreate runs again and rebuilds the list. Only the three on/off setters call this method.
     */
    private void refresh() {
        finish();
        startActivity(intent);
    }
}
