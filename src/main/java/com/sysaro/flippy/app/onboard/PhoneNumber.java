/*
 * Runs the phone-number sign-in screen of onboarding: an auto-scrolling three-page intro pager, a
 * terms link, a runtime permission prompt and a login button. Tapping the button opens Account
 * Kit's phone verification screen. Its result returns in onActivityResult, which fetches the
 * verified account and asks the server whether that number already exists. A known number goes to
 * login, which stores the returned profile and moves on to the name, school or home screen. An
 * unknown number goes to createUser, which registers it with empty names and opens the name
 * screen. The button, progress bar and context fields are shared by all these asynchronous
 * callbacks, which update the button label as each request ends.
 */
package com.sysaro.flippy.app.onboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.AuthCall;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.JsonDataManipulation;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.interfaces.UserInterface;
import com.sysaro.flippy.app.onboard.fragment.OnboardFragment;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.SubscriptionService;
import com.sysaro.flippy.app.util.Mics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.santalu.autoviewpager.AutoViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PhoneNumber extends AppCompatActivity {
    /**
     * Request code for the runtime permission dialog; onRequestPermissionsResult handles only
     * results carrying this code and passes every other code to the superclass.
     */
    private  final   int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Disabled while the verified account is being processed, so repeated taps cannot start a
     * second login; the network callbacks change its label and enabled state as requests finish.
     */
    private Button buttonLogin;
    /**
     * Tags the Account Kit request started in phoneLogin so onActivityResult can pick out its
     * result from other activity results.
     */
    public static int APP_REQUEST_CODE=99;
    /**
     * Set to this activity in onCreate before the pager adapter is attached, because
     * SamplePagerAdapter.getItem reads string resources through it.
     */
    private Context context;
    /**
     * Holds the stored auth token sent in request headers, and saves the user profile after a
     * successful login.
     */
    private DataOperation dataOperation;
    /**
     * Shown while checkExistence or createUser waits on the server, and hidden again by their
     * callbacks.
     */
    private MaterialProgressBar progressBar;

    /**
     * Supplies the intro pages: each page is a new OnboardFragment that receives a title and
     * message through its arguments bundle.
     */
    class SamplePagerAdapter extends FragmentStatePagerAdapter {
         SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public           Fragment getItem(int position) {
            // The fragment is built fresh on each call, and its text comes only from the bundle
            // keys "title" and "message".
            Fragment          fragment = new OnboardFragment();
            Bundle bundle = new Bundle();
            if (position == 0){
                bundle.putString("title",context.getString(R.string.title_one));
                bundle.putString("message",context.getString(R.string.help_one));
            }else if (position == 1){
                bundle.putString("title",context.getString(R.string.title_two));
                bundle.putString("message",context.getString(R.string.help_two));
            }else {
                bundle.putString("title",context.getString(R.string.title_three));
                bundle.putString("message",context.getString(R.string.help_three));
            }
            fragment.setArguments(bundle);
            return fragment;
        }
        @Override
        public int getCount() {
            // Fixed page count; adding a page means raising this and adding a text branch in
            // getItem.
            return 3;
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);
        // Must be assigned before the adapter below is set, or getItem would read a null context.
        context=this;
        dataOperation=new DataOperation(context);
        //initialize widgets
        buttonLogin=(Button)
        findViewById(R.id.buttonLogin);
        progressBar=(MaterialProgressBar)findViewById(R.id.progressBar);
        TextView textViewTerms=(TextView)findViewById(R.id.textViewTerms);
        // Runtime permissions exist only from API 23 (Marshmallow); on older devices the manifest
        // grants them at install time and no prompt is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            promptPermission();
        }
        //if login button is clicked
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the Account Kit flow; the rest of sign-in continues in onActivityResult.
                phoneLogin(v);
            }
        });

        textViewTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Mics.startBrowser(PhoneNumber.this, "https://www.example-app.example/privacy_policy/", "Terms");
            }
        });

        AutoViewPager viewPager = (AutoViewPager) findViewById(R.id.viewPager);
        CirclePageIndicator          indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The adapter receives the support fragment manager, so the pages are managed by this
        // activity's fragment lifecycle.
        viewPager.setAdapter(new SamplePagerAdapter(getSupportFragmentManager()));
        viewPager.setIndeterminate(true);
        viewPager.setAutoScrollEnabled(true);
        indicator.setViewPager(viewPager);

        // Screen density converts the indicator sizes from dp to pixels.
        final float density =
                indicator.getContext().getResources().getDisplayMetrics().density;

//Style the circle indicator
        indicator.setBackgroundColor(0x00FFFFFF);
        // A 3 dp radius; on a screen with density 2.0 this is 6 pixels.
        indicator.setRadius(3 * density);
        indicator.setPageColor(0x88555353);
        indicator.setFillColor(0xFFE47E26);
        indicator.setStrokeColor(0xFFFFFFFF);
        indicator.setStrokeWidth(1 * density);
        indicator.setSnap(true);
        final String html = "By logging in you agreed to the <a href='https://www.example-app.example/privacy_policy/'> Terms and Conditions </a> of Example App and that you have read our <a href='https://www.example-app.example/privacy_policy/'>Privacy Policy.</a>";
        // Html.fromHtml renders the anchors as link-styled text; taps on the view are handled by
        // the click listener set above.
        textViewTerms.setText(Html.fromHtml(html));

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every permission starts as granted in this map, so a permission that was already
                // held and therefore left out of the request still passes the check below.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Overwrites the defaults with the answers the user actually gave. If only CAMERA
                // was requested and denied, the map holds CAMERA as denied and the other four as
                // granted, and the toast appears.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // All five permissions must be granted for the toast to be skipped; denying any
                // one of them shows it.
                if (perms.get(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {

                } else {
                    Toast.makeText(context, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            // The login result is read from the extra stored under the key
            // "account_kit_log_in_result".
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // Four outcomes are checked in order: an error, a cancel, a missing access token, and
            // otherwise success. Only the last continues the sign-in.
            if (loginResult.getError() != null) {
                Log.e("ERROR",loginResult.getError().toString());
                Toast.makeText(context, "Login failed", Toast.LENGTH_LONG).show();
            } else if (loginResult.wasCancelled()) {
                Toast.makeText(context, "Process cancelled, try again", Toast.LENGTH_LONG).show();
            } else if (loginResult.getAccessToken()==null) {
                Log.e("ACCESS","Access token is null");

            }              else {
                // The button is disabled and relabelled before the asynchronous account lookup
                // begins, and the later callbacks restore it.
                buttonLogin.setEnabled(false);
                buttonLogin.setText("Please Wait...");
                startLogin();
            }
        }
    }

    private void startLogin() {
        // Asks Account Kit for the account just verified; the answer arrives asynchronously in one
        // of the two callbacks below.
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                // The raw number is prefixed with a plus sign to form the value sent to the
                // server; for example, a raw "15550100" becomes "+15550100".
                final String phone = "+" + account.getPhoneNumber().getRawPhoneNumber();
                checkExistence(phone);
            }

            @Override
            public void onError(final AccountKitError error) {
                // Restores the button so the user can retry after a failed account lookup.
                buttonLogin.setEnabled(true);
                buttonLogin.setText(R.string.connect_phone_number);
                Toast.makeText(context, "Failed to login, try later", Toast.LENGTH_LONG).show();
            }

        });
    }

    public void phoneLogin(final View view) {
        final Intent intent = new Intent(PhoneNumber.this, AccountKitActivity.class);
        // Requests phone-number login with a TOKEN response, which is why onActivityResult checks
        // for an access token.
        final AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
        final AccountKitConfiguration configuration = configurationBuilder.build();
        intent.putExtra(AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION, configuration);
        // The result comes back to onActivityResult tagged with APP_REQUEST_CODE.
        startActivityForResult(intent, APP_REQUEST_CODE);
    }

    /**
     * Adds the permission to the list whenever it is not yet granted. It returns false only on API
     * 23 or later, when the permission is missing and the platform says no rationale should be
     * shown; otherwise it returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
                // On a first request, shouldShowRequestPermissionRationale returns false, so a
                // permission never asked for before is both listed and reported as needing a
                // request.
                if (!shouldShowRequestPermissionRationale(permission))
                    return false;
            }
        return true;
    }

    private void promptPermission(){
        List<String> permissionsNeeded = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();
        // Each false result also records a readable label in permissionsNeeded; the labels are
        // only counted, never shown.
        if (!addPermission(permissionsList, Manifest.permission.RECEIVE_SMS))
            permissionsNeeded.add("Receive SMS");
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Phone State");
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read from Storage");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write to Storage");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera Permission");
        // A dialog is raised only when at least one permission is missing. Both branches send the
        // same array with the same code, and the answer arrives in onRequestPermissionsResult.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Signs in an existing number and receives the full profile, which it stores before choosing
     * the next screen.
     */
    private void login(final String number){
        final JsonObject json = new JsonObject();
        json.addProperty("username", number);
        // The endpoint comes from GlobalVariables using the "new_login" name, and the body is just
        // {"username": number}.
        final String url = GlobalVariables.getUserUrl("new_login");
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + dataOperation.getToken())
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(final Exception e, final JsonObject result) {
                        // A network failure restores the button and shows the connection error
                        // message.
                        if (e != null && result == null) {
                            buttonLogin.setEnabled(true);
                            buttonLogin.setText(R.string.connect_phone_number);
                            Mics.showToast(context,getResources().getString(R.string.internet_connection_error_dialog_title),true);
                        } else if (result.has("detail")) {
                            buttonLogin.setText(R.string.connect_phone_number);
                            Mics.showToast(context,result.get("detail").getAsString(),true);
                        } else {
                            buttonLogin.setEnabled(true);
                            buttonLogin.setText(R.string.signing_in);
                            final String regUserAuthToken = JsonDataManipulation.getStringJsonData(result, "auth_token");
                            final String regUserID = JsonDataManipulation.getStringJsonData(result, "id");
                            final String regFirstName = JsonDataManipulation.getStringJsonData(result, "first_name");
                            final String regLastName = JsonDataManipulation.getStringJsonData(result, "last_name");
                            final String regUserEmail = JsonDataManipulation.getStringJsonData(result, "email");
                            final String community = JsonDataManipulation.getStringJsonData(result, "community");
                            String hall = getString(R.string.no_hall);
                            String level = getString(R.string.no_level);
                            // Hall, level and date of birth are read directly so that a JSON null
                            // can be spotted; in that case the resource default or "00-00-0000" is
                            // kept instead.
                            if (!result.get("hall").isJsonNull()) {
                                hall = result.get("hall").getAsString();
                            }
                            if (!result.get("level").isJsonNull()) {
                                level = result.get("level").getAsString();
                            }
                             String oldSchool = JsonDataManipulation.getStringJsonData(result, "old_school");
                             String department = JsonDataManipulation.getStringJsonData(result, "department");
                            final String avatar = JsonDataManipulation.getStringJsonData(result, "avatar");
                            final String gender = JsonDataManipulation.getStringJsonData(result, "gender");
                            String date_of_birth = "00-00-0000";
                            if (!result.get("date_of_birth").isJsonNull()) {
                                date_of_birth = result.get("date_of_birth").getAsString();
                            }
                            // Number, level, hall, school and department go to default shared
                            // preferences under these keys, while the core profile and token go
                            // through DataOperation.saveUser.
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("number", number).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("level", level).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hall", hall).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("school", oldSchool).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("department", department).apply();
                            dataOperation.saveUser(regUserID, regUserAuthToken, regUserEmail, regFirstName, regLastName, avatar, avatar, gender, date_of_birth, community);
                            // Starts SubscriptionService with isRegister set to true once the
                            // profile has been saved.
                            Intent subscription = new Intent(context, SubscriptionService.class);
                            subscription.putExtra("isRegister", true);
                            context.startService(subscription);
                            // Routing order matters: an empty first name sends the user to
                            // UpdateName before anything else, then an empty community sends them
                            // to ChooseSchool, and only a complete profile reaches Home. Each path
                            // calls finish so Back does not return to this screen.
                            if (regFirstName.isEmpty()) {
                                Intent intent = new Intent();
                                intent.setClass(context, UpdateName.class);
                                startActivity(intent);
                                finish();
                            } else if (community.isEmpty()) {
                                dataOperation.updateUserCommunity(community);
                                startActivity(new Intent(context, ChooseSchool.class));
                                finish();
                            } else {
                                startActivity(new Intent(context, Home.class));
                                finish();
                            }


                        }
                    }
                });

    }
    /**
     * Asks the server whether the verified number is registered, and branches to login or
     * createUser based on the answer.
     */
    private void checkExistence(final String number) {
        progressBar.setVisibility(View.VISIBLE);
        final JsonObject json = new JsonObject();
        json.addProperty("phone_number", number);
        final String url = GlobalVariables.getBaseUrl()+"check_phone_number/";
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + dataOperation.getToken())
                .setJsonObjectBody(json)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(final Exception e, final JsonObject result) {
                        // The button is re-enabled and the bar hidden on every outcome before the
                        // result is examined.
                        buttonLogin.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        if (e != null) {
                            buttonLogin.setText(R.string.connect_phone_number);
                            Mics.showToast(context,getResources().getString(R.string.internet_connection_error_dialog_title),true);
                        } else if (result.has("detail")) {
                            buttonLogin.setText(R.string.wait);
                            final boolean isExist = JsonDataManipulation.getBooleanJsonData(result, "detail");
                            if (isExist){
                                login(number);
                            }else {
                                // New accounts are registered with empty first and last names; the
                                // user fills in the name on the UpdateName screen next.
                                final String defName = "";
                                createUser(number,defName,defName);

                            }

                        } else {
                            // A response without "detail" is treated as a failed check.
                            Mics.showToast(context,"Failed to login try again",true);
                            buttonLogin.setText(R.string.connect_phone_number);

                        }
                    }
                });

    }
    /**
     * Registers the number through AuthCall and reacts through UserInterface callbacks. Only
     * onReceivedUser moves on, to UpdateName; errors and detail messages are shown as a notice
     * with the app name as title.
     */
    private void createUser(final String number,final String first_name,final String last_name){
        progressBar.setVisibility(View.VISIBLE);
        AuthCall authCall = new AuthCall(context);
        authCall.registerUser(number, first_name,last_name, new UserInterface() {
            @Override
            public void onReceivedUsers(List<User> user) {

            }

            @Override
            public void onReceivedUser(User user) {
                Intent intent=new Intent(context,UpdateName.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onReceivedError(String errors) {
                Mics.showNotice(context,getString(R.string.app_name),errors);
            }

            @Override
            public void onReceivedDetail(String errors) {
                Mics.showNotice(context,getString(R.string.app_name),errors);
            }

            @Override
            public void onReceivedNextUrl(String url) {

            }

            @Override
            public void onRequestEnded() {
                // Hides the progress bar after the registration request ends, whatever its
                // outcome.
                progressBar.setVisibility(View.INVISIBLE);
            }

        });
    }
}
