/*
 * Hosts the main screen: a bottom navigation bar kept in step with a ViewPager of fragments, plus
 * a search field that opens the search screen. onCreate builds the pager only once the navigation
 * menu reports its item count, then fires server calls that refresh the stored user and record the
 * push player id and app version, and may start the contact upload service or ask for the contacts
 * permission. A local broadcast receiver, registered in onResume and removed in onStop, reacts to
 * purchase results, and reselecting a tab sends a scroll signal on the same action. Default shared
 * preferences carry flags between screens and launches, such as the launch count, rating,
 * verification and purchase state.
 */
package com.sysaro.flippy.app.core.community;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.FriendCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.JsonDataManipulation;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.core.search.Search;
import com.sysaro.flippy.app.dialog.PointDialog;
import com.sysaro.flippy.app.fragment.base.FragmentDeal;
import com.sysaro.flippy.app.fragment.base.FragmentMore;
import com.sysaro.flippy.app.fragment.base.FragmentNotification;
import com.sysaro.flippy.app.fragment.base.FragmentProfile;
import com.sysaro.flippy.app.interfaces.FriendsInterface;
import com.sysaro.flippy.app.item.FriendItem;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.receiver.SignalReceiver;
import com.sysaro.flippy.app.service.ContactUploadService;
import com.sysaro.flippy.app.util.BadgeUtils;
import com.sysaro.flippy.app.util.Flippy;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.font.SetTypeFace;
import com.sysaro.flippy.app.util.resource.ResourceHelper;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import it.sephiroth.android.library.bottomnavigation.BadgeProvider;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class Home extends Base implements
        BottomNavigation.OnMenuItemSelectionListener {

    /**
     * Passed as all four arguments to trackUsage when the activity is created.
     */
    private String TAG = "DEALS_HOME";
    private EditText editTextSearch;
    private BottomNavigation bottomNavigationBar;
    private static MaterialProgressBar progressBar;
    private ViewPager viewPager;
    /**
     * Passed by promptPermission to requestPermissions and matched again in
     * onRequestPermissionsResult; any other request code goes to the superclass.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * The intent that launched this activity. The search click reuses this same object, so any
     * extras it arrived with travel to the search screen along with isText.
     */
    private Intent intent;
    private Context context;
    private int count = 0;
    /**
     * Must equal the action set in sendScrollSignal, because onResume filters on this value.
     */
    private String ACTION = "FLIPPY.CAMPUS";
    private User user;

    /**
     * Receives every local broadcast with the shared action, including scroll signals from this
     * class. Those carry neither purchase extra, so both flags read false and only the superclass
     * handling runs for them.
     */
    private SignalReceiver receiver = new SignalReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            boolean isDealPurchase = intent.getBooleanExtra("IS_DEAL_PURCHASED", false);
            boolean purchaseHasFailed = intent.getBooleanExtra("PURCHASE_HAS_FAILED", false);


            // On success the notification tab gets a badge, and REFRESH_NOTIFICATION is stored as
            // true. This class never reads that flag back.
            if (isDealPurchase){
                Toast.makeText(context, "Successfully purchased item", Toast.LENGTH_LONG).show();
                bottomNavigationBar.getBadgeProvider().show(R.id.ic_notification);
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("REFRESH_NOTIFICATION",
                        true).apply();
            }

            if (purchaseHasFailed){
                // progressBar is static and is assigned in setUpWidget. A failed purchase only
                // hides it here.
                progressBar.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Starts the upload only when contacts can be read and no upload has been recorded yet. On API
     * 23 and above, with the permission granted and no upload recorded, onCreate has already
     * started the service a few lines before this call, so the service gets a second start
     * request.
     */
    private void saveContact() {
        int hasReadContactPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        boolean isUploadedContact = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "isUploadedContact", false);
        if (hasReadContactPermission == PackageManager.PERMISSION_GRANTED &&
                !isUploadedContact) {
            Intent contact = new Intent(this, ContactUploadService.class);
            startService(contact);
        }
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onResume, so broadcasts are only handled while the
        // activity is between resume and stop.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION);
        // LocalBroadcastManager keeps this in-process. sendScrollSignal uses the same action
        // string, so reselect signals reach this receiver as well. A resume without a stop keeps
        // it registered once.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
        // Runs after the receiver is registered, on every resume. Each resume may fetch points,
        // clears the launcher badge and resets the failed-purchase flag.
        showPointMessage();
        updateBadge();
        purchasedFailed();
    }

    /**
     * CHECK_POINT is not cleared here, so every resume refetches the points and schedules the
     * dialog for as long as the flag stays true.
     */
    private void showPointMessage() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean checkPoint = preferences.getBoolean("CHECK_POINT", false);
        if (checkPoint) {
            getUserPoint();
        }
    }

    /**
     * Resets PURCHASE_HAS_FAILED to false when it is set. Nothing else in this class acts on the
     * stored value.
     */
    private void purchasedFailed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean purchaseHasFailed = preferences.getBoolean("PURCHASE_HAS_FAILED", false);
        if (purchaseHasFailed) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PURCHASE_HAS_FAILED",
                    false).apply();
        }
    }

    /**
     * The view fields used here are assigned in setUpWidget, not in this method. The stored user
     * is read once into user, and only the app version call uses that copy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        intent = getIntent();

        new AppTracking(this).trackUsage(TAG, TAG, TAG, TAG);
        FacebookSdk.isInitialized();
        Fabric.with(this, new Answers(), new Crashlytics());

        user = getStoredUser();

        if (bottomNavigationBar != null) {
            Typeface typeface = new SetTypeFace(context).getLight();
            bottomNavigationBar.setOnMenuItemClickListener(this);
            bottomNavigationBar.setDefaultTypeface(typeface);
        }

        // The adapter is created inside the menu-changed callback because its page count comes
        // from parent.getMenuItemCount(), which is only known once the menu is ready.
        bottomNavigationBar.setOnMenuChangedListener(new BottomNavigation.OnMenuChangedListener() {
            @Override
            public void onMenuChanged(BottomNavigation parent) {
                ViewPagerAdapter adapter = new ViewPagerAdapter(
                        Home.this, parent.getMenuItemCount());
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Swipes push the page index to the bar only when it differs. That keeps
                        // the bar and the pager from driving each other back and forth.
                        if (bottomNavigationBar.getSelectedIndex() != position) {
                            bottomNavigationBar.setSelectedIndex(position, false);
                        }

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        });

        Drawable img = context.getResources().getDrawable( R.drawable.ic_search);
        editTextSearch.setCompoundDrawablePadding(10); //in px
        editTextSearch.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        editTextSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mutates the launch intent in place instead of building a new one, so repeated
                // clicks send the same object, now retargeted to Search.
                intent.setClass(context, Search.class);
                intent.putExtra("isText", false);
                startActivity(intent);
            }
        });

        //show rate flippy when user has been used app for a while

        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt("count", 0);
        // The count is read before it is incremented. Example: the first launch reads 0 and stores
        // 1. The dialog shows when the value read is 10, which is the eleventh onCreate. Later
        // reads are all above 10, so the dialog never shows again, whether or not the user rated.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("count", (count + 1)).apply();
        boolean isRated = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isRated",
                false);
        if (count != 0 && count == 10 && !isRated) {
            rateFlippyCampus();
        }

        // A default tab is set only on a fresh start. A recreated activity keeps the selection it
        // had.
        if (savedInstanceState == null) {
            bottomNavigationBar.setDefaultSelectedIndex(0);
        }

        boolean isUploadedContact = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "isUploadedContact", false);

        // On API 23 and above the permission prompt runs when READ_CONTACTS is missing or an
        // upload is already recorded. Otherwise the upload service starts directly. Below API 23
        // only saveContact below can start it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) !=
                    PackageManager.PERMISSION_GRANTED ||
                    isUploadedContact) {
                promptPermission();
            } else {
                Intent contact = new Intent(this, ContactUploadService.class);
                startService(contact);
            }

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Gives the recents entry this activity's title, the notification icon and the theme's
            // colorPrimary, with white as the fallback colour.
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    getTitle().toString(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.notification_icon),
                    ResourceHelper.getThemeColor(this, R.attr.colorPrimary, android.R.color.white));
            this.setTaskDescription(taskDesc);
        }

        updateUser();
        setFabricDetails();
        savePlayerId();
        saveContact();

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            // Example: versionName "2.1" with versionCode 15 is sent as "2.1 15".
            String code = pInfo.versionCode + "";
            setUserAppVersion(version + " " + code, user.user_auth);
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * OneSignal calls back with the player id, which is posted to save_player_id/ under the stored
     * user's token. Both the response and any error are ignored.
     */
    private void savePlayerId() {

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {

                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("player_id", userId);

                Ion.with(getApplicationContext())
                        .load(GlobalVariables.getBaseUserUrl().concat("save_player_id/"))
                        .setHeader("Authorization", "Token " + getStoredUser().user_auth)
                        .setJsonObjectBody(jsonObject)
                        .asJsonObject()
                        .setCallback(new FutureCallback<JsonObject>() {
                            @Override
                            public void onCompleted(Exception e, JsonObject result) {

                            }
                        });

            }
        });

    }

    /**
     * Clears the launcher icon badge. Failures are printed and otherwise ignored, so a resume
     * never fails on this.
     */
    private void updateBadge() {
        try {
            BadgeUtils.clearBadge(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches home_request/ with the stored token. A null response (failed call) or one containing
     * "detail" is skipped entirely. Otherwise fields are read from "results", badges are shown,
     * selected values go into default preferences and the rest is written to the local user
     * record.
     */
    private void updateUser() {

        String url = GlobalVariables.getBaseUrl() + "home_request/";

        Ion.with(this)
                .load(url)
                .setHeader("Authorization", "Token " + getStoredUser().user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject object) {
                        if (object != null) {
                            if (!object.has("detail")) {
                                JsonObject result = object.getAsJsonObject("results");
                                String username = JsonDataManipulation.getStringJsonData(result, "username");
                                String email = JsonDataManipulation.getStringJsonData(result, "email");
                                String hall = JsonDataManipulation.getStringJsonData(result, "hall");
                                String lastName = JsonDataManipulation.getStringJsonData(result, "last_name");
                                String firstName = JsonDataManipulation.getStringJsonData(result, "first_name");
                                String avatar = JsonDataManipulation.getStringJsonData(result, "avatar");
                                String avatarThumb = JsonDataManipulation.getStringJsonData(result, "avatar_thumb");
                                String level = JsonDataManipulation.getStringJsonData(result, "level");
                                String oldSchool = JsonDataManipulation.getStringJsonData(result, "old_school");
                                String date = JsonDataManipulation.getStringJsonData(result, "date_of_birth");
                                String department = JsonDataManipulation.getStringJsonData(result, "department");
                                String gender = JsonDataManipulation.getStringJsonData(result, "gender");
                                String community = JsonDataManipulation.getStringJsonData(result, "community");
                                String communityName = JsonDataManipulation.getStringJsonData(result, "community_name");

                                int numUnreadNotification = JsonDataManipulation.getIntJsonData(result, "number_of_unread");
                                int numInviteLeft = JsonDataManipulation.getIntJsonData(result, "number_of_invites");
                                JsonDataManipulation.getIntJsonData(result, "points");
                                boolean isVerified = JsonDataManipulation.getBooleanJsonData(result, "is_verified");

                                // Empty hall or level values are replaced with localized
                                // placeholder strings before they are stored.
                                if (hall.isEmpty()) {
                                    hall = getString(R.string.no_hall);
                                }

                                if (level.isEmpty()) {
                                    level = getString(R.string.no_level);
                                }
                                // Badges are only ever added here. A count of zero does not remove
                                // a badge that is already shown.
                                if (numUnreadNotification > 0) {
                                    BadgeProvider provider = bottomNavigationBar.getBadgeProvider();
                                    provider.show(R.id.ic_notification);
                                }
                                if (numInviteLeft > 0) {
                                    // The global invite count is written only when positive. A
                                    // response with zero invites leaves its previous value in
                                    // place.
                                    Flippy.INVITE_COUNT = numInviteLeft;
                                    if (numInviteLeft > 0) {
                                        BadgeProvider provider = bottomNavigationBar.getBadgeProvider();
                                        provider.show(R.id.ic_more);
                                    }
                                }

                                // Each key is written through its own editor and apply, so the
                                // writes are queued one after another, not committed as one batch.
                                PreferenceManager.getDefaultSharedPreferences(context).edit()
                                        .putBoolean("IS_VERIFIED", isVerified)
                                        .apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().
                                        putString("number", username).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().
                                        putString("school", oldSchool).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().
                                        putString("department", department).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().
                                        putString("hall", hall).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().
                                        putString("level", level).apply();
                                // The remaining profile fields, including avatar and community, go
                                // to the local user store instead of preferences.
                                new DataOperation(context).updateUser(email, firstName, lastName, gender, date, avatar, avatarThumb, community, communityName);
                            }
                        }
                    }
                });
    }

    /**
     * isRated is set only when Ok is pressed. Cancelling leaves it false, but the launch count has
     * already moved past 10, so the prompt does not return.
     */
    private void rateFlippyCampus() {
        final MaterialDialog mMaterialDialog;
        String title = "Hey " + getStoredUser().first_name;
        String message = "We are excited you are using Flippy Campus, take a moment and rate us on the play store";
        mMaterialDialog = new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .cancelable(true)
                .positiveText("Ok")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().
                                putBoolean("isRated", true).apply();
                        try {
                            // Tries the store app first through a market URI. If no activity
                            // handles that URI, the same details page opens as a web URL in a
                            // browser.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            String url = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
                            Mics.startBrowser(Home.this, url, "Rate Flippy");
                        }
                    }

                }).show();

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_home;
    }

    /**
     * The vector compatibility flag is set before any view lookups, and only below Lollipop. These
     * lookups fill the fields that onCreate and the receiver depend on.
     */
    @Override
    protected void setUpWidget() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
        bottomNavigationBar = (BottomNavigation) findViewById(R.id.BottomNavigation);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        progressBar = (MaterialProgressBar) findViewById(R.id.progressBar);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // READ_CONTACTS is seeded as denied, and the returned results overwrite it. The
                // upload starts only when the result lists it as granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_DENIED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // Each returned permission overwrites its seeded entry. A permission that is
                    // absent from the result keeps the seeded denied value.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check for READ_CONTACTS
                if (perms.get(Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    Intent contact = new Intent(this, ContactUploadService.class);
                    startService(contact);
                } else {
                    // Permission Denied
                    Toast.makeText(context, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Adds the permission to the list when it is missing on API 23 and above, then returns whether
     * a rationale should be shown. It returns true when the permission is already held or the API
     * is below 23, and then nothing is added.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // Check for Rationale Option
                return shouldShowRequestPermissionRationale(permission);

            }
        }
        return true;
    }

    /**
     * Posts the combined version string to save_app_version/ under the given token. The result and
     * any error are ignored.
     */
    private void setUserAppVersion(String version, String authToken) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("app_version", version);

        Ion.with(getApplicationContext())
                .load(GlobalVariables.getBaseUserUrl().concat("save_app_version/"))
                .setHeader("Authorization", "Token " + authToken)
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {

                    }
                });
    }

    /**
     * permissionsNeeded only chooses a branch, and both branches send the same request. Example:
     * on a first ask the rationale is false, so "Read Contact" is added and the request still goes
     * out. No request is made when the permission is already held.
     */
    private void promptPermission() {
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        // Check for READ_CONTACTS
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
            permissionsNeeded.add("Read Contact");
        }

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                ActivityCompat.requestPermissions(this, permissionsList.toArray(
                        new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                // Do not Need Rationale
                ActivityCompat.requestPermissions(this, permissionsList.toArray(
                        new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String setTitle() {
        return getString(R.string.app_name);
    }

    /**
     * Each call builds a new DataOperation and reads the user again, so later calls in this class
     * see any updates that updateUser has written.
     */
    private User getStoredUser() {
        return new DataOperation(context).getUser();
    }

    /**
     * Tags crash reports with the stored user's id, email and first name.
     */
    private void setFabricDetails() {
        //set user information
        Crashlytics.setUserIdentifier(getStoredUser().user_id);
        Crashlytics.setUserEmail(getStoredUser().user_email);
        Crashlytics.setUserName(getStoredUser().first_name);
    }

    /**
     * Only the feedback item is handled here. Every other item falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        switch (item.getItemId()) {
            case R.id.action_feedback:
                Mics.sendFeedback(this);
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }

        return toReturn;
    }

    /**
     * Only taps by the user act. A programmatic selection, such as the pager sync in
     * onPageSelected, neither clears badges nor moves the pager nor logs usage.
     */
    @Override
    public void onMenuItemSelect(final int itemId, int position, boolean fromUser) {
        if (fromUser) {
            // Selecting a tab removes its badge, including the ones shown by updateUser or by the
            // purchase receiver.
            bottomNavigationBar.getBadgeProvider().remove(itemId);

            if (viewPager != null) {
                viewPager.setCurrentItem(position);
                trackSelection(position);
            }
        }
    }

    /**
     * Positions 0 to 2 have their own tag. Every other position, including 3, is logged as
     * DEALS_MORE.
     */
    private void trackSelection(int position) {
        String type;
        switch (position) {
            case 0:
                type = "DEALS_HOME";
                break;
            case 1:
                type = "DEALS_NOTIFY";
                break;
            case 2:
                type = "DEALS_PROFILE";
                break;
            default:
                type = "DEALS_MORE";
                break;
        }
        new AppTracking(this).trackUsage(type, type, type, type);
    }

    /**
     * Reselecting the current tab sends a scroll signal tagged with the tab. Positions above 2 map
     * to "MORE", as in trackSelection.
     */
    @Override
    public void onMenuItemReselect(@IdRes int itemId, int position, boolean fromUser) {
        if (fromUser) {
            switch (position) {
                case 0:
                    sendScrollSignal("DEAL");
                    break;
                case 1:
                    sendScrollSignal("NOTIFY");
                    break;
                case 2:
                    sendScrollSignal("PROFILE");
                    break;
                default:
                    sendScrollSignal("MORE");
                    break;
            }

        }
    }

    /**
     * Sent through LocalBroadcastManager with IS_SCROLL set to true, so delivery reaches receivers
     * registered for this action in this process, including this activity's receiver while it is
     * resumed.
     */
    private void sendScrollSignal(String type) {
        Intent fireIntent = new Intent(context, SignalReceiver.class);
        String ACTION = "FLIPPY.CAMPUS";
        fireIntent.putExtra("IS_SCROLL", true);
        fireIntent.putExtra("TYPE", type);
        fireIntent.setAction(ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(fireIntent);
    }

    /**
     * The page count comes from the navigation menu. Positions 0 to 3 map to deal, notification,
     * profile and more, and any other position returns null.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final int mCount;

        public ViewPagerAdapter(Home activity, int count) {
            // Uses the activity's support fragment manager, which owns the pages across
            // configuration changes.
            super(activity.getSupportFragmentManager());
            mCount = count;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new FragmentDeal();
                    break;

                case 1:
                    fragment = new FragmentNotification();
                    break;

                case 2:
                    fragment = new FragmentProfile();
                    break;

                case 3:
                    fragment = new FragmentMore();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mCount;
        }

    }

    /**
     * Requests the friend record for the current user's own id. When it arrives, the point dialog
     * is posted two seconds later on a Handler bound to the looper of the thread that called
     * onReceivedFriend. Error, detail, list and paging callbacks do nothing.
     */
    private void getUserPoint() {
        new FriendCall(context).getFriend(getStoredUser().user_id, new FriendsInterface() {
            @Override
            public void onReceivedFriends(List<FriendItem> friendItems) {

            }

            @Override
            public void onReceivedFriend(final FriendItem friendItem) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PointDialog pointDialog = new PointDialog();
                        // Shows the dialog with the points from the fetched record, attached to
                        // this activity.
                        pointDialog.showDialog(Home.this, friendItem.points);
                    }
                }, 2000);
            }

            @Override
            public void onReceivedError(String errorRequest) {

            }

            @Override
            public void onReceivedDetail(String detail) {

            }

            @Override
            public void onRequestEnded() {

            }

            @Override
            public void onReceivedNextUrl(String nextUrl) {

            }


        });
    }

}
