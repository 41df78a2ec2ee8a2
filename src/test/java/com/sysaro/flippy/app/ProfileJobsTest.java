/*
 * Drives the app's profile, editing, photo, verification, settings, feedback, log-out and
 * campus-switch screens under Robolectric against the backend state in the inherited server field.
 * Each test checks what the screens show and what ends up in server state, the local database and
 * default shared preferences. Each test first calls signIn to store user 2 locally. It then builds
 * activities directly or from the intents the app started, which started and nextStarted pull off
 * the queue in order. Dialogs are read through ShadowDialog's latest dialog, so the main looper is
 * idled after clicks before a dialog, toast or picker row is looked up.
 */
package com.sysaro.flippy.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.core.deals.DealComment;
import com.sysaro.flippy.app.core.profile.AddPhoneNumber;
import com.sysaro.flippy.app.core.profile.EditProfile;
import com.sysaro.flippy.app.fragment.base.FragmentMore;
import com.sysaro.flippy.app.fragment.base.FragmentProfile;
import com.sysaro.flippy.app.mics.Setting;
import com.sysaro.flippy.app.mics.SettingMain;
import com.sysaro.flippy.app.onboard.CardVerification;
import com.sysaro.flippy.app.onboard.ChooseSchool;
import com.sysaro.flippy.app.onboard.Splash;
import com.sysaro.flippy.app.onboard.StudentEmail;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.SwitchCampusService;
import com.sysaro.flippy.app.util.notification.NotificationManagerUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.BackendServer;
import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28, J30-J32, J45-J49: own profile, editing, photo, verification, settings, feedback, log out, campus switch. */
public class ProfileJobsTest extends JobTestBase {

    @Test
    @Config(qualifiers = "h1000dp") // a tall phone: the receipts list has room below the profile
    public void ownProfileShowsDetailsCampusStatsAndReceipts() throws Exception {
        // Two tickets for user 2 with a page size of 1 make the receipts list load in two pages,
        // so the test can check paging and that a refresh starts again from one row.
        State.Ticket t = new State.Ticket();
        t.id = 900; t.deal = 102; t.user = 2; t.quantity = 1; t.order_number = "FL-900"; t.total_amount = "GHS 20.00";
        server.state.tickets.add(t);
        State.Ticket older = new State.Ticket();
        older.id = 901; older.deal = 101; older.user = 2; older.quantity = 1; older.order_number = "FL-901"; older.total_amount = "GHS 0.00";
        server.state.tickets.add(older);
        server.state.settings.addProperty("page_size", 1); // two pages of receipts
        server.state.communities.get(1).name = "KNUST Kumasi"; // the header shows the campus as the server names it
        signIn();
        // fragment moves the ViewPager to the profile page and returns that page's view; every
        // text check below reads a TextView of it by id.
        View p = fragment(home(), FragmentProfile.class).getView();
        // The stats arrive from the server after the screen opens, so the test waits for the
        // points before checking the other fields.
        waitUntil("points", () -> "120".equals(text(p, R.id.textViewPoints)));
        assertEquals("Owusu Ama", text(p, R.id.textViewName));
        waitUntil("campus", () -> "KNUST Kumasi".equals(text(p, R.id.textViewSchool)));
        assertEquals("+233200000002", text(p, R.id.textViewNumber));
        assertEquals("1", text(p, R.id.textViewFriends));
        assertEquals("3", text(p, R.id.textViewGroups));
        assertEquals("Unity Hall", text(p, R.id.textViewProgram));
        // User 2 is not verified, so the verify button shows and the verification badge stays
        // hidden.
        assertEquals(View.VISIBLE, p.findViewById(R.id.buttonVerify).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.imageViewVerificationStatus).getVisibility());
        RecyclerView receipts = p.findViewById(R.id.recyclerView);
        // With a page size of 1 the first load holds exactly one row; a second row can only come
        // from the swipe below.
        waitUntil("receipts", () -> receipts.getAdapter().getItemCount() == 1);
        frames();
        swipeUp(receipts); // the one row fits the screen; the swipe still asks for more
        waitUntil("receipts, second page", () -> receipts.getAdapter().getItemCount() == 2);
        // A pull-to-refresh must replace the list, not add to it, so the count drops back to one
        // before paging is tried again.
        FeedJobsTest.refresh(p.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil("receipts afresh", () -> receipts.getAdapter().getItemCount() == 1);
        frames();
        swipeUp(receipts);
        waitUntil("second page again", () -> receipts.getAdapter().getItemCount() == 2);
        // started fails the test with an AssertionError if tapping Edit did not start EditProfile.
        p.findViewById(R.id.textViewEdit).performClick();
        started(".core.profile.EditProfile");
    }

    @Test
    @Config(qualifiers = "h1000dp") // a tall phone: the receipts list has room below the profile
    public void onlyRedeemedReceiptsAreDimmed() {
        // A page size of 20 brings all twenty receipts in a single load, so no paging happens
        // while scrolling.
        server.state.settings.addProperty("page_size", 20);
        for (int id = 900; id < 920; id++) { // twenty receipts, the two newest redeemed
            State.Ticket t = new State.Ticket();
            t.id = id; t.deal = 102; t.user = 2; t.quantity = 1; t.order_number = "FL-" + id; t.total_amount = "GHS 20.00";
            // Only ids 918 and 919 are redeemed.
            t.is_redeemed = id >= 918;
            server.state.tickets.add(t);
        }
        signIn();
        RecyclerView receipts = fragment(home(), FragmentProfile.class).getView().findViewById(R.id.recyclerView);
        waitUntil("receipts", () -> receipts.getAdapter().getItemCount() == 20);
        frames();
        receipts.smoothScrollToPosition(19); // the user scrolls down to the oldest
        // Frames are stepped thirty times so the smooth scroll can settle before the visible rows
        // are checked.
        for (int i = 0; i < 30; i++) frames();
        for (int i = 0; i < receipts.getChildCount(); i++) {
            View row = receipts.getChildAt(i);
            // Adapter positions 0 and 1 must hold the two redeemed tickets and show at alpha 0.5,
            // while every other visible row stays at 1; a delta of 0 demands these exact values.
            assertEquals(receipts.getChildAdapterPosition(row) < 2 ? 0.5f : 1f, row.getAlpha(), 0f);
        }
    }

    @Test
    public void editProfileSavesOnServerAndStoredUser() {
        signIn();
        // The controller is kept so the activity can be paused and resumed after AddPhoneNumber
        // finishes.
        ActivityController<EditProfile> c = Robolectric.buildActivity(EditProfile.class).setup();
        EditProfile a = c.get();
        a.findViewById(R.id.editTextEditLevel).performClick();
        // pick taps the row with this text in the latest list dialog; a missing row throws.
        pick("300");
        // Hall and department lists are filled from the server, so pickListed reopens the field
        // until the wanted entry has loaded.
        pickListed(a, R.id.editTextEditHall, "Queens Hall");
        pickListed(a, R.id.editTextEditDepartment, "Pharmacy");
        a.findViewById(R.id.editTextEditGender).performClick();
        pick("F");
        a.findViewById(R.id.editTextEditProfileDateOfBirth).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 3 is April, which is the month in the toast
        // and in both stored dates.
        date.updateDate(1999, 3, 12);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Date picked is  1999-04-12", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.editTextEditProfileNumber).performClick();
        // AddPhoneNumber is built from the intent the app started, so it gets whatever extras
        // EditProfile put on it.
        AddPhoneNumber n = Robolectric.buildActivity(AddPhoneNumber.class, started(".core.profile.AddPhoneNumber")).setup().get();
        // The number is typed with spaces but the server and preferences are expected to hold it
        // without them.
        type(n, R.id.editTextNumber, "+233 20 999 0002");
        n.findViewById(R.id.button).performClick();
        assertTrue(n.isFinishing());
        // Pausing and resuming stands in for coming back from AddPhoneNumber, so EditProfile's
        // resume path runs before Update is tapped.
        c.pause().resume();
        type(a, R.id.editTextEditProfileFirstName, "Amma");
        type(a, R.id.editTextEditProfileEmail, "ama@knust.example");
        a.findViewById(R.id.buttonUpdate).performClick();
        waitUntil("Home", a::isFinishing);
        started(".core.community.Home");
        State.User u = server.state.users.get(2);
        // All server fields are joined with a bar so one mismatch shows the full record; the
        // server keeps the birth date as a midnight UTC timestamp.
        assertEquals("Amma|ama@knust.example|300|Queens Hall|Pharmacy|+233209990002|1999-04-12T00:00:00Z",
                u.first_name + "|" + u.email + "|" + u.level + "|" + u.hall + "|" + u.department + "|" + u.username + "|" + u.date_of_birth);
        User stored = new DataOperation(app()).getUser();
        // The stored local user keeps the birth date in plain year-month-day form.
        assertEquals("Amma|1999-04-12", stored.first_name + "|" + stored.date_of_birth);
        assertEquals("Queens Hall", prefs().getString("hall", ""));
        assertEquals("+233209990002", prefs().getString("number", ""));
        // The default is null, so a missing key fails here instead of passing as an empty string.
        assertEquals("", prefs().getString("temp_number", null));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the screens decode the picked picture
    public void changePhotoUploadsAndStoresAvatar() throws Exception {
        signIn();
        EditProfile a = Robolectric.buildActivity(EditProfile.class).setup().get();
        a.findViewById(R.id.imageViewMemberEdit).performClick();
        // A size of 0 makes cropPicture write a small JPEG as the crop output.
        cropPicture(a, 0);
        waitUntil("upload", a::isFinishing);
        String avatar = new DataOperation(app()).getUser().avatar;
        // The locally stored avatar must equal what the server saved, and the server's value is a
        // media path.
        assertEquals(server.state.users.get(2).avatar, avatar);
        assertTrue(avatar, avatar.contains("/media/"));
        started(".core.community.Home");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cardVerificationFromProfileThenNoticeOnce() throws Exception {
        signIn();
        // The controller is kept so Home can be stopped and restarted later to see the notice.
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        View p = fragment(home.get(), FragmentProfile.class).getView();
        p.findViewById(R.id.buttonVerify).performClick();
        CardVerification card = Robolectric.buildActivity(CardVerification.class, started(".onboard.CardVerification")).setup().get();
        card.findViewById(R.id.imageViewFront).performClick();
        cropPicture(card, 0);
        card.findViewById(R.id.imageViewBack).performClick();
        cropPicture(card, 0);
        // The submit button is tapped only after both sides of the card have a cropped picture.
        card.findViewById(R.id.button).performClick();
        waitUntil("card upload", card::isFinishing);
        assertTrue(server.state.users.get(2).id_front.contains("/media/"));
        // Restarting Home is the point where the received-submission notice is expected.
        home.pause().stop().restart().start().resume();
        assertEquals("Verification: We have received your submission, you will be prompted duly", notice());
        // Clearing the latest dialog means a null on the second restart shows that the notice did
        // not come again.
        ShadowDialog.reset();
        home.pause().stop().restart().start().resume();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void verificationPromptOfADealThenStudentEmailCode() {
        signIn();
        // The deal id is passed as the string extra "id".
        DealComment deal = Robolectric.buildActivity(DealComment.class, new Intent(app(), DealComment.class).putExtra("id", "103")).setup().get();
        RecyclerView rv = deal.findViewById(R.id.recyclerView);
        // The first row is ready only once it has been bound with its Get Deal button.
        waitUntil("the deal", () -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(R.id.buttonGetDeal) != null);
        rv.getChildAt(0).findViewById(R.id.buttonGetDeal).performClick();
        // Idling lets the verification prompt appear before its positive button is tapped.
        idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The prompt's positive action is expected to open CardVerification, and the email link
        // there opens StudentEmail.
        CardVerification card = Robolectric.buildActivity(CardVerification.class, started(".onboard.CardVerification")).setup().get();
        card.findViewById(R.id.textViewEmail).performClick();
        StudentEmail s = Robolectric.buildActivity(StudentEmail.class, started(".onboard.StudentEmail")).setup().get();
        type(s, R.id.editTextEmail, "ama@st.knust.example");
        s.findViewById(R.id.button).performClick();
        // codeDialog waits for the dialog that has the code field, not just any dialog.
        Dialog d = codeDialog();
        ((TextView) d.findViewById(R.id.editTextCode)).setText(server.verificationCode(2));
        // The code typed above is the one the test server holds for user 2.
        d.findViewById(R.id.buttonAction).performClick();
        waitUntil("verified", s::isFinishing);
        assertEquals("Your account has been successfully verified", ShadowToast.getTextOfLatestToast());
        // Verification must land both in the local IS_VERIFIED flag and on the server's user
        // record.
        assertTrue(prefs().getBoolean("IS_VERIFIED", false));
        assertTrue(server.state.users.get(2).is_verified);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsRowsOpenTheirScreensAndLastLogsOut() throws Exception {
        signIn();
        // fragment selects page 3 for FragmentMore.
        View more = fragment(home(), FragmentMore.class).getView();
        more.findViewById(R.id.relativeHelp).performClick();
        // Both help and privacy rows open ShowWebView, told apart by the url and title extras.
        assertEquals("http://support.example/", started(".mics.ShowWebView").getStringExtra("url"));
        more.findViewById(R.id.relativePrivacy).performClick();
        assertEquals("Privacy", started(".mics.ShowWebView").getStringExtra("title"));
        more.findViewById(R.id.relativeSetting).performClick();
        SettingMain s = Robolectric.buildActivity(SettingMain.class, started(".mics.SettingMain")).setup().get();
        ListView list = s.findViewById(R.id.listView);
        // Rows 0 to 4 map in order to these screens; row 5 is log out.
        String[] screens = {".core.profile.EditProfile", ".mics.Setting", ".mics.SettingsLegal", ".mics.About", ".mics.VersionInfo"};
        for (int i = 0; i < screens.length; i++) {
            clickRow(list, i);
            Intent opened = started(screens[i]);
            // Each opened screen is built from its intent to check that it starts up; the class is
            // loaded by name, which is why the unchecked cast is suppressed.
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup();
        }
        // The negative action is the one that confirms logging out, as the checks after it show.
        clickRow(list, 5);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(new DataOperation(app()).getUser());
        started(".onboard.Splash");
        // Logging out also finishes the settings screen.
        assertTrue(s.isFinishing());
    }

    @Test
    public void notificationPreferencesAreStoredAndUsed() throws Exception {
        signIn();
        Setting s = Robolectric.buildActivity(Setting.class).setup().get();
        ListView list = s.findViewById(R.id.listView);
        clickRow(list, 0);
        // Row 0 toggles notifications; picking Off stores false under isNotification.
        pick("Off");
        assertEquals("NotificationFeed turned off", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("isNotification", true));
        // Turning notifications off starts Setting again; the fresh list shows the stored OFF
        // state in row 0's subtitle.
        ListView again = Robolectric.buildActivity(Setting.class, started(".mics.Setting")).setup().get().findViewById(R.id.listView);
        assertEquals("turn notification on or off :OFF", text(again.getAdapter().getView(0, null, again), R.id.textViewSettingsSubtitle));
        // Rows 3 to 6 are tone, vibration, light colour and reminder delay, each answered through
        // a list dialog.
        clickRow(list, 3);
        pick("Flippy");
        clickRow(list, 4);
        pick("Long");
        clickRow(list, 5);
        pick("Blue");
        clickRow(list, 6);
        pick("1 hour");
        assertEquals("Flippy will remind you 60 minutes to events", ShadowToast.getTextOfLatestToast());
        // The "1 hour" choice is stored as 60 minutes.
        assertEquals(60, prefs().getInt("isAlarmDelay", 0));
        // The chosen tone, vibration and light are stored as 1, "long" and 2, which the next
        // notification then reads.
        assertEquals(1, prefs().getInt("sound", 0));
        assertEquals("long", prefs().getString("vibration", ""));
        assertEquals(2, prefs().getInt("light", 0));
        // the next notification the app raises (a campus switch here) uses tone, vibration and light
        switchCampus("2");
        waitUntil("notification", () -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals(app().getResources().getColor(R.color.blue), n.color);
        NotificationChannel channel = manager().getNotificationChannel(n.getChannelId());
        // The "long" vibration becomes the pattern 0, 100, 200, 300 on the channel, and the
        // channel light matches the blue notification colour.
        assertArrayEquals(new long[]{0, 100, 200, 300}, channel.getVibrationPattern());
        assertEquals(n.color, channel.getLightColor());
        // getNotificationSound is private, so it is reached by reflection.
        java.lang.reflect.Method sound = NotificationManagerUtil.class.getDeclaredMethod("getNotificationSound");
        sound.setAccessible(true); // the tone the app's notices carry (API 26+ keeps it off the posted notice)
        Uri tone = (Uri) sound.invoke(new NotificationManagerUtil(app()));
        assertEquals(R.raw.notification_tone, Integer.parseInt(tone.getLastPathSegment())); // the "Flippy" tone
    }

    @Test
    public void feedbackReachesTheHook() throws Exception {
        BackendServer hook = new BackendServer(8000).start(); // R.string.feedback_hook_url is on this machine's port 8000
        try {
            signIn();
            Home h = home();
            // The feedback dialog is opened from Home's options menu through the activity shadow.
            shadowOf(h).clickMenuItem(R.id.action_feedback);
            Dialog d = ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.editTextMessage)).setText("Add more food deals");
            d.findViewById(R.id.buttonSend).performClick();
            // The thank-you toast shows at once; delivery to the hook happens later, hence the
            // wait below.
            assertEquals("Thanks for sending us your feedback", ShadowToast.getTextOfLatestToast());
            waitUntil("feedback", () -> !hook.state.feedback.isEmpty());
            // The username field carries a platform label in front of the signed-in number.
            assertEquals("ANDROID: +233200000002", hook.state.feedback.get(0).get("username").getAsString());
            // The text starts with the typed message, then a From line naming the sender.
            assertTrue(hook.state.feedback.get(0).get("text").getAsString().startsWith("Add more food deals\nFrom: Ama Owusu"));
        } finally {
            // Stopping in finally frees port 8000 even when a check fails.
            hook.stop();
        }
    }

    @Test
    public void logOutFromMoreDeletesUserAndDealsThenPhoneNumber() {
        signIn();
        Home h = home();
        // Deals must be stored before logging out, so the empty check below shows that log-out
        // deleted them.
        waitUntil("deals stored", () -> !new DataOperation(app()).getDeals().isEmpty());
        fragment(h, FragmentMore.class).getView().findViewById(R.id.relativeLogOut).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The title shows this is the log-out confirmation.
        assertEquals("Logging out !", d.getTitleView().getText().toString());
        // The negative action confirms the log-out.
        d.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(new DataOperation(app()).getUser());
        assertTrue(new DataOperation(app()).getDeals().isEmpty());
        // With no stored user, Splash is expected to send the user on to the phone number screen.
        Robolectric.buildActivity(Splash.class, started(".onboard.Splash")).setup();
        waitUntil("PhoneNumber", () -> {
            Intent i = nextStarted();
            // Intents with no component or another name are skipped while polling.
            return i != null && i.getComponent() != null && ".onboard.PhoneNumber".equals(name(i));
        });
    }

    @Test
    public void switchCampusFromChooseSchoolInSwitchMode() {
        signIn();
        fragment(home(), FragmentProfile.class).getView().findViewById(R.id.textViewSchool).performClick(); // the campus on the own profile
        ChooseSchool cs = Robolectric.buildActivity(ChooseSchool.class, started(".onboard.ChooseSchool")).setup().get();
        // The switch-campus title shows ChooseSchool opened in switch mode.
        assertEquals(app().getString(R.string.title_activity_swith_campus), text(cs.getWindow().getDecorView(), R.id.textViewTitle));
        RecyclerView rv = cs.findViewById(R.id.recyclerView);
        // At least two rows are needed so row 1 can be tapped.
        waitUntil("campuses", () -> rv.getChildCount() > 1);
        rv.getChildAt(1).performClick(); // University of Ghana
        idle();
        Intent service;
        // Started services are drained until the campus-switch one turns up.
        do service = shadowOf(app()).getNextStartedService();
        while (service != null && !String.valueOf(service.getComponent()).contains("SwitchCampusService"));
        assertEquals("2", service.getStringExtra("communityId"));
        // The service is run by hand, as Robolectric does not run it by itself.
        Robolectric.buildIntentService(SwitchCampusService.class, service).create().handleIntent();
        waitUntil("switched", () -> "2".equals(new DataOperation(app()).getUser().community_id));
        assertEquals("University of Ghana", new DataOperation(app()).getUser().community_name);
        // The server record must move to community 2 along with the local user.
        assertEquals(2, (int) server.state.users.get(2).community);
        waitUntil("notification", () -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("Successfully done", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping the success notification opens Home.
        assertEquals(".core.community.Home", name(shadowOf(n.contentIntent).getSavedIntent()));
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void editProfileChecksEachField() {
        signIn();
        EditProfile a = Robolectric.buildActivity(EditProfile.class).setup().get();
        // Each check is run with only one field bad, so each error shows up on its own.
        type(a, R.id.editTextEditProfileFirstName, "");
        update(a);
        assertEquals("Provide first name", error(a, R.id.editTextEditProfileFirstName));
        type(a, R.id.editTextEditProfileFirstName, "Ama");
        // A single space also counts as a missing last name.
        type(a, R.id.editTextEditProfileLastName, " ");
        update(a);
        assertEquals("Provide last name", error(a, R.id.editTextEditProfileLastName));
        type(a, R.id.editTextEditProfileLastName, "Owusu");
        type(a, R.id.editTextEditProfileEmail, "ama@");
        update(a);
        assertEquals("Provide a valid email", error(a, R.id.editTextEditProfileEmail));
        type(a, R.id.editTextEditProfileEmail, "ama@knust.example");
        // The 30th of February is not a real date, and 12345 is too short for a number.
        type(a, R.id.editTextEditProfileDateOfBirth, "1999-02-30");
        type(a, R.id.editTextEditProfileNumber, "12345");
        // One attempt reports both problems: the date on its field, and the number as a toast and
        // a field error.
        update(a);
        assertEquals("Your date of birth seems invalid", error(a, R.id.editTextEditProfileDateOfBirth));
        assertEquals("Your number seems invalid", ShadowToast.getTextOfLatestToast());
        assertEquals("Your number seems invalid", error(a, R.id.editTextEditProfileNumber));
        type(a, R.id.editTextEditProfileNumber, "+233200000002");
        // An empty gender is reported only as a toast, and the screen stays open.
        type(a, R.id.editTextEditGender, "");
        update(a);
        assertEquals("Choose gender please", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        type(a, R.id.editTextEditGender, "F");
        update(a); // the invalid date gives way to a real default
        // The save goes through with the epoch start date in place of the invalid one.
        waitUntil("saved", () -> String.valueOf(server.state.users.get(2).date_of_birth).startsWith("1970-01-01"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tooLargePictureIsNotUploaded() throws Exception {
        signIn();
        EditProfile a = Robolectric.buildActivity(EditProfile.class).setup().get();
        a.findViewById(R.id.imageViewMemberEdit).performClick();
        // 4 × 1024 × 1024 + 1 is 4,194,305 bytes, one byte over 4 MB.
        cropPicture(a, 4 * 1024 * 1024 + 1);
        assertEquals("Upload Limit Exceeded: Sorry your picture is just too large. Try another picture less than 4MB", notice());
        assertFalse(a.isFinishing());
        // The server avatar keeps its seeded empty value.
        assertEquals("", server.state.users.get(2).avatar);
    }

    @Test
    public void emailVerificationChecks() {
        signIn();
        StudentEmail s = Robolectric.buildActivity(StudentEmail.class).setup().get();
        // A value without an at sign is rejected on the field.
        type(s, R.id.editTextEmail, "ama.knust");
        s.findViewById(R.id.button).performClick();
        assertEquals("Provide a valid email", error(s, R.id.editTextEmail));
        type(s, R.id.editTextEmail, "ama@st.knust.example");
        s.findViewById(R.id.button).performClick();
        Dialog d = codeDialog();
        TextView code = d.findViewById(R.id.editTextCode);
        code.setText("1");
        // Typing and then clearing leaves the field empty after an edit, not just empty from the
        // start.
        code.setText("");
        d.findViewById(R.id.buttonAction).performClick();
        // An empty code is refused with a toast.
        assertEquals("Enter code first", ShadowToast.getTextOfLatestToast());
        code.setText("000000x");
        d.findViewById(R.id.buttonAction).performClick();
        // The server's rejection comes back later as a material dialog, so the test waits for one.
        waitUntil("failure notice", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("Verification Failed: Invalid verification code.", notice());
        // A failed code leaves the local verified flag unset.
        assertFalse(prefs().getBoolean("IS_VERIFIED", false));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        signIn();
        // The feedback row in More opens the same message dialog as the menu item.
        fragment(home(), FragmentMore.class).getView().findViewById(R.id.relativeFeedBack).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d.findViewById(R.id.editTextMessage);
        message.setText("x");
        message.setText("");
        d.findViewById(R.id.buttonSend).performClick();
        assertEquals("Enter message", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after an empty send.
        assertTrue(d.isShowing());
    }

    @Test
    public void failedSwitchNotifiesAndReopensChooseSchoolInSwitchMode() {
        signIn();
        // Community 999 is an id the switch is expected to fail on.
        switchCampus("999");
        waitUntil("notification", () -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("Sorry, try again", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(".onboard.ChooseSchool", name(open));
        // The isSwitch extra reopens ChooseSchool in switch mode.
        assertTrue(open.getBooleanExtra("isSwitch", false));
        // The local user keeps community 1, which signIn stored.
        assertEquals("1", new DataOperation(app()).getUser().community_id);
    }

    /** The next activity the app started under this name, skipping others. */
    private Intent started(String shortName) {
        // Intents taken while looking are consumed, so a later call cannot see them; an empty
        // queue ends the loop and throws.
        for (Intent i = nextStarted(); i != null; i = nextStarted())
            if (i.getComponent() != null && shortName.equals(name(i))) return i;
        throw new AssertionError("not started: " + shortName);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // These are the default shared preferences, where the keys checked in these tests are read
        // from.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so dialogs and toasts posted by a click exist
        // afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Stores the seeded student Ama Owusu (id 2, KNUST) as the signed-in user, as a login does; storage access granted. */
    private void signIn() {
        State.User u = server.state.users.get(2);
        DataOperation op = new DataOperation(app());
        op.deleteUsers(); // the app's database helper outlives a test
        // The user is stored under id "2", matching the server's user 2, with the server's token
        // and names.
        op.saveUser("2", u.auth_token, "", u.first_name, u.last_name, "", "", u.gender, null, "1");
        // The stored community is 1, which the failed-switch test expects to stay unchanged.
        op.updateUserCommunity("1", "KNUST");
        prefs().edit().putString("number", u.username).putString("hall", u.hall).apply();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Home home() {
        // Each call builds a fresh Home and takes it through create, start and resume.
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    private <T extends Fragment> T fragment(Home h, Class<T> type) {
        ((ViewPager) h.findViewById(R.id.viewPager)).setCurrentItem(type == FragmentMore.class ? 3 : 2);
        idle();
        // The fragment manager is searched for the first instance of the requested type.
        for (Fragment f : h.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Starts the switch the way ChooseSchool does for a campus picked in switch mode. */
    private void switchCampus(String id) {
        Intent i = new Intent(app(), SwitchCampusService.class).putExtra("communityId", id);
        // The service handles the intent at once on the test thread, the same path ChooseSchool's
        // intent takes.
        Robolectric.buildIntentService(SwitchCampusService.class, i).create().handleIntent();
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        // All notifications posted through the manager, in the shadow's order.
        return shadowOf(manager()).getAllNotifications();
    }

    /** Answers the image picker and the crop screen the way the system would, with a picture of the given size (0: a small JPEG). */
    private void cropPicture(Activity a, long size) throws Exception {
        Intent pick;
        // Started intents are skipped until the image picker request appears.
        do pick = nextStarted(); while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction()));
        // The picker answers with a fixed media content Uri as the chosen picture.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = started("com.soundcloud.android.crop.CropImageActivity");
        // The crop request names the output Uri where the cropped file must be written.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (size == 0) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // A 40 by 40 bitmap compressed as JPEG at quality 90 gives a small, decodable picture.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            Files.write(Paths.get(out.getPath()), o.toByteArray());
        } else {
            try (RandomAccessFile f = new RandomAccessFile(out.getPath(), "rw")) {
                // setLength makes the file exactly size bytes long without writing picture data.
                f.setLength(size);
            }
        }
        // The crop result points back to the same output Uri the app asked for.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    /** Taps the row of the latest list dialog that shows this text. */
    private void pick(String item) {
        idle();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rv = d.getRecyclerView();
        // Scrolling to the item's index makes its row bound; an index of -1 finds no row and the
        // method throws.
        rv.scrollToPosition(d.getItems().indexOf(item));
        idle();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each list row shows its text in the md_title view.
            TextView title = rv.getChildAt(i).findViewById(com.afollestad.materialdialogs.R.id.md_title);
            if (title != null && item.contentEquals(title.getText())) {
                rv.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item + " in " + d.getItems());
    }

    /** Opens a picker filled from the server, again until the fetched item is listed, and taps it. */
    private void pickListed(Activity a, int field, String item) {
        waitUntil(item, () -> {
            // Each attempt opens the picker again, so items fetched since the last try are listed.
            a.findViewById(field).performClick();
            idle();
            MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
            if (d.getItems().contains(item)) return true;
            // Dismissing a picker without the item lets the next attempt open a fresh one.
            d.dismiss();
            return false;
        });
        pick(item);
    }

    private static void clickRow(ListView list, int position) {
        // A null convertView makes the adapter build a new row, and the position is also passed as
        // the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return e == null ? null : e.toString();
    }

    private static void update(Activity a) {
        // Idling after Update lets any toast or dialog it posts appear before the caller checks.
        a.findViewById(R.id.buttonUpdate).performClick();
        idle();
    }

    private Dialog codeDialog() {
        // Waits until the latest dialog is the one with the code field.
        waitUntil("code dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editTextCode) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String notice() {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Title and content are joined with a colon and space, matching the expected notice
        // strings.
        return d.getTitleView().getText() + ": " + d.getContentView().getText();
    }
}
