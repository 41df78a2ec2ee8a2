/*
 * Lets the signed-in user edit their profile and push the changes to the server. onCreate fills
 * the form from the stored User and from default shared preferences, wires pickers for level,
 * gender, hall, department and birth date, and starts two background fetches that append server
 * channel names to the hall and department lists. The update button or the done menu item runs
 * getUserData, which validates the fields and hands them to updateUserStringDetails. That method
 * posts them, writes the returned values back to preferences and the local user, then returns to
 * Home. A separate path picks, square-crops and uploads a new avatar image.
 */
package com.sysaro.flippy.app.core.profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.api.GlobalVariables;
import com.sysaro.flippy.app.api.JsonDataManipulation;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.interfaces.PermissionsDelegate;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.util.Mics;
import com.sysaro.flippy.app.util.image.ImageDecoder;
import com.sysaro.flippy.app.util.ui.Validator;
import com.sysaro.flippy.app.util.usage.AppTracking;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditProfile extends Base {

    private static final String TAG = "DEALS_EDIT_PROFILE";

    private User user;
    private ImageView imageViewMemberEdit;
    private Button buttonUpdate;
    /**
     * Static so that the static nested DatePickerFragment, which has no reference to the activity
     * instance, can write the picked date into it; it holds whatever view setUpWidget bound most
     * recently.
     */
    private static EditText editTextEditProfileDateOfBirth;
    private static EditText editTextEditGender;
    private ProgressBar progressBar;
    private EditText editTextEditHall;
    private EditText editTextEditDepartment;
    private EditText editTextEditProfileFirstName;
    private EditText editTextEditProfileLastName;
    private EditText editTextEditProfileEmail;
    private EditText editTextEditProfileNumber;
    private EditText editTextEditLevel;
    private EditText editTextEditOldSchool;
    protected static FragmentManager fragmentManager;
    private Context context;
    private TextView textViewTitle;

    private DataOperation dataOperation;
    private boolean hasStoragePermission;
    /**
     * Shown when the stored birth date is present but shorter than the ten characters of a
     * yyyy-MM-dd prefix.
     */
    private String fallbackDateOfBirth = "1900-01-01";
    /**
     * Seeded in onCreate with the stored hall, then extended by getResidence; the hall dialog
     * reads it each time it opens, so it shows only what has arrived so far.
     */
    private ArrayList<String> halls = new ArrayList<>();
    private final PermissionsDelegate permissionsDelegate = new PermissionsDelegate(this);
    /**
     * Seeded with the stored department and extended by getDepartments in the same way as halls.
     */
    private List<String> departments = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The widget fields are used right after super.onCreate, so setUpWidget must already have
        // bound them by this point.
        context = this;
        dataOperation = new DataOperation(context);
        user = dataOperation.getUser();


        getIntent();


        // Setting the views to get User info
        editTextEditProfileFirstName.setText(user.first_name);
        editTextEditProfileLastName.setText(user.last_name);
        editTextEditProfileEmail.setText(user.user_email);
        fragmentManager = getSupportFragmentManager();

        // Values not held on the User record come from default shared preferences, under the same
        // keys that a successful update writes back.
        String level = PreferenceManager.getDefaultSharedPreferences(context).getString("level", "Undisclosed");
        String hall = PreferenceManager.getDefaultSharedPreferences(context).getString("hall", "Percher");
        String school = PreferenceManager.getDefaultSharedPreferences(context).getString("school", "");
        String department = PreferenceManager.getDefaultSharedPreferences(context).getString("department", "");
        String number = PreferenceManager.getDefaultSharedPreferences(context).getString("number", "");

        editTextEditLevel.setText(level);
        editTextEditOldSchool.setText(school);
        editTextEditDepartment.setText(department);
        editTextEditHall.setText(hall);
        editTextEditGender.setText(user.gender);
        editTextEditProfileNumber.setText(number);


        editTextEditProfileDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });


        editTextEditLevel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                levelDialog();
            }
        });

        editTextEditHall.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showHalls();
            }
        });

        editTextEditGender.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                genderDialog();
            }
        });

        // see if DOB comes from server
        String userBirthday = user.date_of_birth;
        if (userBirthday != null) {
            try {
                editTextEditProfileDateOfBirth.setText(userBirthday.substring(0, 10));
            } catch (Exception ignored) {
                editTextEditProfileDateOfBirth.setText(fallbackDateOfBirth);
            }
        }

        context = this;

        // The stored values go in first so each dialog offers the current choice even when the
        // network lists fail. If the server also returns that name, it appears twice.
        halls.add(hall);
        departments.add(department);
        loadProfile();
        textViewTitle.setText("Edit profile");
        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getUserData();
            }
        });
        // The permission is checked once here; tapping the avatar later reads this stored flag
        // rather than checking again.
        hasStoragePermission = permissionsDelegate.hasStragePermission();
        if (!hasStoragePermission) {
            permissionsDelegate.requestStoragePermission();
        }
        imageViewMemberEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (hasStoragePermission) {
                    Crop.pickImage(EditProfile.this);
                } else {
                    permissionsDelegate.requestStoragePermission();
                }
            }
        });

        editTextEditDepartment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showDepartments();
            }
        });

        // Phone numbers are edited in a separate screen that is expected to leave its value under
        // "temp_number". onResume picks it up through setNumber when this screen returns.
        editTextEditProfileNumber.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Intent intent = new Intent(context, AddPhoneNumber.class);
                intent.putExtra("isAccountNumber", true);
                startActivity(intent);
            }
        });

        // Both channel lists are addressed by the user's community id under the community base
        // URL. The two requests run in parallel and neither blocks the form.
        String url = GlobalVariables.getCommunity().concat(user.community_id).concat("/hall_channels/");
        String urlDepartment = GlobalVariables.getCommunity().concat(user.community_id).concat("/department_channels/");
        getResidence(url);
        getDepartments(urlDepartment);
        new AppTracking(this).trackUsage(
                TAG,
                TAG,
                TAG,
                TAG
        );
    }


    @Override protected int getLayoutResourceId() {
        return R.layout.activity_edit_profile;
    }

    @Override protected void setUpWidget() {
        imageViewMemberEdit = (ImageView) findViewById(R.id.imageViewMemberEdit);
        buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
        editTextEditProfileFirstName = (EditText) findViewById(R.id.editTextEditProfileFirstName);
        editTextEditProfileLastName = (EditText) findViewById(R.id.editTextEditProfileLastName);
        editTextEditProfileNumber = (EditText) findViewById(R.id.editTextEditProfileNumber);
        editTextEditLevel = (EditText) findViewById(R.id.editTextEditLevel);
        editTextEditProfileEmail = (EditText) findViewById(R.id.editTextEditProfileEmail);
        editTextEditProfileDateOfBirth = (EditText) findViewById(R.id.editTextEditProfileDateOfBirth);
        editTextEditDepartment = (EditText) findViewById(R.id.editTextEditDepartment);
        editTextEditOldSchool = (EditText) findViewById(R.id.editTextEditOldSchool);
        editTextEditHall = (EditText) findViewById(R.id.editTextEditHall);
        editTextEditGender = (EditText) findViewById(R.id.editTextEditGender);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
    }

    @Override protected String setTitle() {
        return getString(R.string.app_name);
    }


    /**
     * An empty "temp_number" leaves the field as it is. Otherwise the pending number replaces it,
     * so a number chosen in AddPhoneNumber shows up when this activity resumes.
     */
    private void setNumber() {
        String addedNumber = PreferenceManager.getDefaultSharedPreferences(context).getString("temp_number", "");
        if (!addedNumber.isEmpty()) {
            editTextEditProfileNumber.setText(addedNumber);
        }
    }

    @Override protected void onResume() {
        super.onResume();
        setNumber();
    }

    /**
     * When storage access is granted through this result, the image picker opens at once, without
     * waiting for another tap on the avatar.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsDelegate.resultGrantedStorage(requestCode, permissions, grantResults)) {
            Crop.pickImage(EditProfile.this);
        }
    }

    /**
     * A pick result is acted on only when it succeeded. A crop result is always passed on, because
     * handleCrop sorts out success and error itself.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(result.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    /**
     * Generates an output uri then start crop process
     *
     * @param source: the image uri
     */
    private void beginCrop(Uri source) {
        // The cropped copy goes to the app cache, named after the current time in milliseconds
        // plus ".jpg", so each crop gets a fresh file.
        Uri outputUri =
                Uri.fromFile(new File(getCacheDir(), String.valueOf(Calendar.getInstance().getTimeInMillis()).concat(".jpg")));
        Crop.of(source, outputUri).asSquare().start(EditProfile.this);
    }

    /**
     * On success the crop is previewed locally before any upload. Then the size is checked: a
     * picture that is too large only shows a notice and stays in the preview, while any other
     * picture is uploaded. A crop error shows the crop library's message. Any other result code,
     * such as a cancel, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The size check gets the full URI string, while the upload below is given the URI's
            // file path.
            String filePath = Crop.getOutput(result).toString();
            Uri path = Crop.getOutput(result);
            imageViewMemberEdit.setImageDrawable(null);
            imageViewMemberEdit.setImageURI(path);
            // if the image is too large, show a message. Else upload avatar
            if (ImageDecoder.isTooLarge(filePath)) {
                Mics.showNotice(
                        context,
                        "Upload Limit Exceeded",
                        "Sorry your picture is just too large. Try another picture less than 4MB"
                );
            } else {
                uploadAvatar(Crop.getOutput(result).getPath());
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(EditProfile.this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }


    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile_done) getUserData();
        return super.onOptionsItemSelected(item);
    }


    /**
     * The name and email checks stop at the first failure, so only one of those fields shows an
     * error at a time. A bad date does not stop the update, but a bad number or an empty gender
     * does. For example, a date field of "2001-05-09" is sent as "2001-05-09T00:00:00Z".
     */
    private void getUserData() {
        // text from views
        String NewFirstNameUpdate = editTextEditProfileFirstName.getText().toString().trim();
        String NewLastNameUpdate = editTextEditProfileLastName.getText().toString().trim();
        String NewEmailUpdate = editTextEditProfileEmail.getText().toString().trim();
        String dateBefore = editTextEditProfileDateOfBirth.getText().toString().trim();
        String number = editTextEditProfileNumber.getText().toString().trim();
        String level = editTextEditLevel.getText().toString().trim();
        String department = editTextEditDepartment.getText().toString().trim();
        String school = editTextEditOldSchool.getText().toString().trim();
        // A plain date is turned into a midnight UTC timestamp by appending a fixed time suffix.
        String NewDateOfBirthUpdate = dateBefore + "T00:00:00Z";

        if (!Validator.isValidFirstName(NewFirstNameUpdate)) {
            editTextEditProfileFirstName.setError("Provide first name");
        } else if (!Validator.isValidLastName(NewLastNameUpdate)) {
            editTextEditProfileLastName.setError("Provide last name");
        } else if (!Validator.isValidEmail(NewEmailUpdate)) {
            editTextEditProfileEmail.setError("Provide a valid email");
        } else {
            // an invalid date falls back to a default and does not block the update
            if (!Validator.isValidDate(dateBefore)) {
                editTextEditProfileDateOfBirth.setError("Your date of birth seems invalid");
                // The field shows an error, but the request still goes ahead with this fixed
                // substitute date.
                NewDateOfBirthUpdate = "1970-01-01T00:00:00Z";
            }
            if (!Validator.isValidNumber(number)) {
                Mics.showToast(context, "Your number seems invalid", true);
                editTextEditProfileNumber.setError("Your number seems invalid");
            } else {
                // Gender and hall are read without trimming; gender is trimmed only to test for
                // emptiness and is sent as typed.
                String gender = editTextEditGender.getText().toString();
                if (gender.trim().isEmpty()) {
                    Mics.showToast(context, "Choose gender please", true);
                } else {
                    String hall = editTextEditHall.getText().toString();

                    updateUserStringDetails(
                            hall,
                            level,
                            number,
                            NewEmailUpdate,
                            NewFirstNameUpdate,
                            NewLastNameUpdate,
                            gender,
                            NewDateOfBirthUpdate,
                            school,
                            department
                    );
                }
            }
        }
    }

    /**
     * Finishing here and restarting Home with CLEAR_TOP sends the user back to the home screen
     * after a save or an avatar upload.
     */
    private void refresh() {
        Intent intent = new Intent(context, Home.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }


    /**
     * Upload an image to the remote server.
     *
     * @param filePath: is the system path of the image to be uploaded
     */
    private void uploadAvatar(String filePath) {
        // The callback hides the progress bar and then calls refresh in every case, so this screen
        // closes after any upload attempt. The stored avatar changes only when a result without a
        // "detail" key comes back. A failure that returns no result also clears the preview and
        // shows a toast.
        if (filePath == null) {
            Mics.showToast(context, "Browse a new image first", true);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The avatar is sent as a multipart POST under the "avatar" field, authorised with the
            // token from DataOperation.
            Ion.with(context)
                    .load("POST", GlobalVariables.getBaseUserUrl() + "upload-avatar/")
                    .setHeader("Authorization", "Token " + dataOperation.getToken())
                    .setMultipartFile("avatar", new File(filePath))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override public void onCompleted(Exception e, JsonObject result) {
                            progressBar.setVisibility(View.GONE);
                            if (result == null && e != null) {
                                imageViewMemberEdit.setImageURI(null);
                                Mics.showToast(context, "Failed to upload avatar", true);
                            } else if (result != null && !result.has("detail")) {
                                String avatar = JsonDataManipulation.getStringJsonData(
                                        result,
                                        "avatar"
                                );
                                dataOperation.updateAvatar(avatar);
                            }
                            refresh();
                        }
                    });
        }
    }


    /**
     * Glide shows the default profile picture while loading and also when the stored avatar URL is
     * missing or fails.
     */
    private void loadProfile() {
        String image = user.avatar;
        Glide.with(context)
                .load(image)
                .placeholder(R.drawable.default_flippy_profile_picture)
                .error(R.drawable.default_flippy_profile_picture)
                .into(imageViewMemberEdit);
    }

    //when calendar is clicked
    public void showDatePickerDialog(View v) {
        // The fragment writes its result straight into the static date field rather than returning
        // it to this method.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    /**
     * Code to perform the update on Flippy server.
     *
     * @param hall: the hall of residence
     * @param level: the level
     * @param number: the phone number
     * @param email: the email
     * @param firstName: the user's first name
     * @param lastName: the user's last name
     * @param gender: the gender
     * @param dateOfBirth: the date of birth
     * @param school: the student's previous school
     */
    private void updateUserStringDetails(
            final String hall,
            final String level,
            final String number,
            final String email,
            final String firstName,
            final String lastName,
            final String gender,
            final String dateOfBirth,
            final String school,
            final String department
    ) {

        // The dialog is dismissed as the first step of the callback, whatever the outcome. When
        // the request fails or returns no body, nothing else happens and the user stays on the
        // form without a message.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Updating user information...");
        progressDialog.show();

        String url = GlobalVariables.getBaseUserUrl() + "edit_user/";

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("email", email);
        jsonObject.addProperty("first_name", firstName);
        // The phone number is sent as the "username" field, and the reply's "username" is stored
        // as the local number.
        jsonObject.addProperty("username", number);
        jsonObject.addProperty("last_name", lastName);
        jsonObject.addProperty("level", level);
        jsonObject.addProperty("new_hall", hall);
        jsonObject.addProperty("old_school", school);
        jsonObject.addProperty("gender", gender);
        jsonObject.addProperty("department", department);
        jsonObject.addProperty("date_of_birth", dateOfBirth);

        Ion.with(context)
                .load("POST", url)
                .setHeader("Authorization", "Token " + dataOperation.getToken())
                .setJsonObjectBody(jsonObject)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) {
                        progressDialog.dismiss();
                        if (e == null && result != null) {
                            // A "detail" key in the reply is treated as a server-side rejection.
                            // Any other reply counts as success, so the preference updates and the
                            // local user update below run only in that branch.
                            if (result.has("detail")) {
                                Mics.showToast(context, "Failed to update", true);
                            } else if (!result.has("detail")) {
                                String avatar = JsonDataManipulation.getStringJsonData(
                                        result,
                                        "avatar"
                                );
                                // The submitted values, not the server's copies, are what later
                                // launches of this screen read back as defaults.
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString("number", number)
                                        .apply();
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString("level", level)
                                        .apply();
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString("hall", hall)
                                        .apply();
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString("school", school)
                                        .apply();

                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString("department", department)
                                        .apply();

                                // The pending number from AddPhoneNumber is cleared, so setNumber
                                // will not overwrite the field on the next resume.
                                PreferenceManager.getDefaultSharedPreferences(context)
                                        .edit()
                                        .putString("temp_number", "")
                                        .apply();
                                String number = JsonDataManipulation.getStringJsonData(
                                        result,
                                        "username"
                                );

                                String userLastName = JsonDataManipulation.getStringJsonData(
                                        result,
                                        "last_name"
                                );
                                String userFirstName = JsonDataManipulation.getStringJsonData(
                                        result,
                                        "first_name"
                                );
                                String gender = JsonDataManipulation.getStringJsonData(
                                        result,
                                        "gender"
                                );
                                String birth = "";
                                // A JSON null leaves the birth date empty. Otherwise the value is
                                // cut to its date part, e.g. "1990-07-01T00:00:00Z" becomes
                                // "1990-07-01".
                                if (!result.get("date_of_birth").isJsonNull()) {
                                    birth = result.get("date_of_birth")
                                            .getAsString()
                                            .substring(0, 10)
                                            .trim();
                                }
                                // The user record is rebuilt from the server's reply, not from the
                                // form. The avatar string read from the reply is passed in two
                                // argument positions.
                                dataOperation.updateUser(
                                        number,
                                        userFirstName,
                                        userLastName,
                                        gender,
                                        birth,
                                        avatar,
                                        avatar
                                );
                                Mics.showToast(context, "Profile update successful", true);
                                refresh();
                            }
                        }
                    }
                });
    }

    /**
     * The chosen item's text, such as "400 +", is copied into the level field as is and later sent
     * as the level.
     */
    private void levelDialog() {
        new MaterialDialog.Builder(context).title("Choose level")
                .items("100", "200", "300", "400", "400 +", "Undisclosed")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override public void onSelection(
                            MaterialDialog dialog,
                            View view,
                            int which,
                            CharSequence text
                    ) {
                        editTextEditLevel.setText(String.valueOf(text));
                    }
                })
                .show();
    }

    /**
     * Gender is limited to the two single-letter options. The field is filled only through this
     * dialog, which is why getUserData checks it only for emptiness.
     */
    private void genderDialog() {
        new MaterialDialog.Builder(context).title("Choose gender")
                .items("M", "F")
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override public void onSelection(
                            MaterialDialog dialog,
                            View view,
                            int which,
                            CharSequence text
                    ) {
                        editTextEditGender.setText(String.valueOf(text));
                    }
                })
                .show();
    }

    /**
     * The list is read when the dialog opens, so it holds the stored department plus any names
     * getDepartments has added by then.
     */
    private void showDepartments() {
        new MaterialDialog.Builder(context).title("Choose Department")
                .items(departments)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override public void onSelection(
                            MaterialDialog dialog,
                            View view,
                            int which,
                            CharSequence text
                    ) {
                        editTextEditDepartment.setText(String.valueOf(text));
                    }
                })
                .show();
    }

    /**
     * The list is read when the dialog opens, so it holds the stored hall plus any names
     * getResidence has added by then.
     */
    private void showHalls() {
        new MaterialDialog.Builder(context).title("Choose Hall/Hostel")
                .items(halls)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override public void onSelection(
                            MaterialDialog dialog,
                            View view,
                            int which,
                            CharSequence text
                    ) {
                        editTextEditHall.setText(String.valueOf(text));
                    }
                })
                .show();
    }


    /**
     * This request authorises with user.user_auth, while the update calls use the token from
     * DataOperation. A reply holding a "results" array of objects with a "name" field adds each
     * name to halls in order. A reply with a "detail" key, or no reply at all, adds nothing. Only
     * this fetch hides the progress bar.
     */
    private void getResidence(String url) {
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) {
                        progressBar.setVisibility(View.GONE);
                        if (result != null) {
                            if (!result.has("detail")) {
                                JsonArray channelArray = result.getAsJsonArray("results");
                                for (int i = 0; i < channelArray.size(); i++) {
                                    String name = channelArray.get(i)
                                            .getAsJsonObject()
                                            .get("name")
                                            .getAsString();
                                    halls.add(name);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * This follows the same reply shape and rules as getResidence, but fills departments and
     * leaves the progress bar alone.
     */
    private void getDepartments(String url) {
        Ion.with(context)
                .load(url)
                .setHeader("Authorization", "Token " + user.user_auth)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override public void onCompleted(Exception e, JsonObject result) {
                        if (result != null) {
                            if (!result.has("detail")) {
                                JsonArray channelArray = result.getAsJsonArray("results");
                                for (int i = 0; i < channelArray.size(); i++) {
                                    String name = channelArray.get(i)
                                            .getAsJsonObject()
                                            .get("name")
                                            .getAsString();
                                    departments.add(name);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Static, as a fragment class must be for the framework to recreate it. It therefore reaches
     * the activity's date field only through the static editTextEditProfileDateOfBirth.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * The picker opens on today's date, not on the date already in the field.
         */
        @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePicker months run from 0, so one is added, and the month and day are zero-padded to
         * two digits. For example, year 1998, month 2 and day 5 give "1998-03-05", which is the
         * yyyy-MM-dd form that getUserData extends with a time.
         */
        @Override public void onDateSet(DatePicker view, int year, int month, int day) {
            String month_added;
            if ((month + 1) < 10) {
                month_added = "0" + (month + 1);
            } else {
                month_added = "" + (month + 1);
            }
            String day_added;
            if ((day) < 10) {
                day_added = "0" + (day);
            } else {
                day_added = "" + (day);
            }
            String datePicked = year + "-" + month_added + "-" + day_added;
            Mics.showToast(getActivity(), "Date picked is  " + datePicked, false);
            // set the text to the edittext
            editTextEditProfileDateOfBirth.setText(datePicked);

            // are you really born this year or are you from the future
            if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                Mics.showNotice(getActivity(), "Flippy alert", "Are you sure you were born this year ? ");
            }

            if (year > Calendar.getInstance().get(Calendar.YEAR)) {
                Mics.showNotice(getActivity(), "Flippy alert", "Are you sure you are from the future ? ");
            }
        }
    }
}
