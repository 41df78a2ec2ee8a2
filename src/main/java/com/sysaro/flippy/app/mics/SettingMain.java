/*
 * Shows the top-level settings menu of six rows built from string resources. Tapping one of the
 * first five rows opens the profile editor, the notification settings, the legal, about or version
 * screen, and the last row asks to log out. One Intent field is reused for every navigation by
 * changing its target class. Logging out deletes the stored users, opens the splash screen and
 * closes this one. Opening the menu also logs Facebook and Fabric events keyed by the stored
 * user's email.
 */
package com.sysaro.flippy.app.mics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.adapter.setting.SettingsAdapter;
import com.sysaro.flippy.app.core.profile.EditProfile;
import com.sysaro.flippy.app.item.SettingsItem;
import com.sysaro.flippy.app.onboard.Splash;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.usage.UsageTracking;

import java.util.ArrayList;
import java.util.List;

public class SettingMain extends AppCompatActivity {

    private Context context;
    /**
     * UsageTracking is kept in a field because the log-out callback logs an event through it long
     * after onCreate returns.
     */
    private UsageTracking usageTracking;
    /**
     * One reusable Intent with no target of its own; each row tap sets its class just before
     * startActivity.
     */
    private Intent intent;
    private DataOperation dataOperation;
    private ActionBar actionBar;
    /**
     * Read once in onCreate; only its email is used, for tracking.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar comes from the toolbar just installed, and it gets its up arrow a few
        // lines below.
        actionBar = getSupportActionBar();
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);

        setSupportActionBar(toolbar);

        textViewTitle.setText("Settings");
        actionBar.setDisplayHomeAsUpEnabled(true);
        intent = new Intent();
        context = this;
        usageTracking = new UsageTracking(context);
        dataOperation = new DataOperation(context);
        user = dataOperation.getUser();

        List<SettingsItem> settingsItems = new ArrayList<>();
        SettingsItem settingProfile = new SettingsItem(getResources().
                getString(R.string.settings_profile),
                getResources().
                        getString(R.string.settings_profile_subtitle));
        SettingsItem settingAccessibility = new SettingsItem(getResources().
                getString(R.string.settings_accessibility),
                getResources().getString(R.string.settings_accessibility_subtitle));
        SettingsItem settingLegal = new SettingsItem(getResources().
                getString(R.string.settings_legal),
                getResources().
                        getString(R.string.settings_legal_subtitle));
        SettingsItem settingAbout = new SettingsItem(getResources().
                getString(R.string.settings_about),
                getResources().
                        getString(R.string.settings_about_subtitle));
        SettingsItem settingVersion = new SettingsItem(getResources().
                getString(R.string.settings_version),
                getResources().
                        getString(R.string.settings_version_subtitle));
        SettingsItem settingLogOut = new SettingsItem(getResources().
                getString(R.string.settings_log_out),
                getResources().
                        getString(R.string.settings_log_out_subtitle));
        // The order of these adds fixes row positions 0 to 5, which the click switch below relies
        // on. Reordering rows means reordering the cases too.
        settingsItems.add(settingProfile);
        settingsItems.add(settingAccessibility);
        settingsItems.add(settingLegal);
        settingsItems.add(settingAbout);
        settingsItems.add(settingVersion);
        settingsItems.add(settingLogOut);

        ListView listViewSettings = (ListView) findViewById(R.id.listView);

        SettingsAdapter adapter = new SettingsAdapter(context,
                R.layout.settings_list_item, settingsItems);
        listViewSettings.setAdapter(adapter);
        dataOperation = new DataOperation(context);

        listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position,
                                    long id) {
                // Because the Intent is shared, setClass replaces the previous target each time.
                // For example, tapping row 3 after row 0 retargets it from EditProfile to About.
                // Position 5 does not navigate but opens the log-out dialog.
                switch (position) {
                    case 0:
                        intent.setClass(context, EditProfile.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(context, Setting.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(context, SettingsLegal.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(context, About.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(context, VersionInfo.class);
                        startActivity(intent);
                        break;

                    case 5:
                        logOut();
                        break;
                }

            }
        });

        // Fabric and facebook


        // set Facebook implement
        usageTracking.setFacebookTrack(user.user_email, "Settings Panel"
                , "Settings panel", "Settings panel");

        // Fabric custom event
        usageTracking.setFabricCustomEvent("SettingsPanel", "Settings panel", "Settings panel");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Home is the up arrow enabled in onCreate; it simply finishes this screen.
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
     * Shows a cancelable confirmation dialog whose only button, labelled Ok, is the negative
     * button, so the log-out work runs in onNegative. Cancelling the dialog instead does nothing.
     */
    private void logOut() {
        new MaterialDialog.Builder(context)
                .title("Logging out !")
                .content("Logging out means, you will not receive any information from" +
                        " Flippy campus again but you will have to login next time")
                .cancelable(true)
                .negativeText("Ok")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Logs the event, calls deleteUsers through a new DataOperation, starts
                        // Splash, and then finishes this screen so it is removed from the back
                        // stack.
                        usageTracking.setFabricCustomEvent("Logout", "Log Out", "Log out of flippy campus");
                        DataOperation dataOperation = new DataOperation(context);
                        dataOperation.deleteUsers();
                        startActivity(new Intent(context, Splash.class));
                        finish();
                        dialog.dismiss();
                    }
                }).show();
    }


}
