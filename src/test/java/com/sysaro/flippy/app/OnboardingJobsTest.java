/*
 * Drives the onboarding screens under Robolectric against the test backend held in `server`. Each
 * test seeds a user into both `server.state` and the app's local database, opens one screen, works
 * its views, then checks which screen was started next and what the server and the stored user now
 * hold. `open` keeps one activity in front and pauses the one before it, so only the newest screen
 * gets local broadcasts. Sign-in goes through `AccountKitActivity`: the login button's request is
 * built as a real kit activity, its form is filled, and its result is fed back to `PhoneNumber`.
 * The nested `Contacts` provider stands in as the address book for the contact upload.
 */
package com.sysaro.flippy.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.accountkit.ui.AccountKitActivity;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.onboard.ChooseDepartment;
import com.sysaro.flippy.app.onboard.ChooseResidence;
import com.sysaro.flippy.app.onboard.ChooseSchool;
import com.sysaro.flippy.app.onboard.PhoneNumber;
import com.sysaro.flippy.app.onboard.SelectFriends;
import com.sysaro.flippy.app.onboard.SelectSocialGroup;
import com.sysaro.flippy.app.onboard.Splash;
import com.sysaro.flippy.app.onboard.UpdateName;
import com.sysaro.flippy.app.persistence.User;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.ContactUploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import backend.BackendServer;
import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01-J08 and J38: onboarding from the launcher to Home, run through the app's own screens. */
public class OnboardingJobsTest extends JobTestBase {

    /**
     * The Robolectric application, used for the app's database helper, default preferences, system
     * services and the shadow that records started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen in front; only it hears the in-app bus, as on a device. */
    private ActivityController<? extends Activity> front;

    /**
     * Runs before each test, so `getUser` starts out null and only `storeNewUser` or a sign-in
     * decides which user the screens see.
     */
    @Before
    public void noStoredUser() {
        new DataOperation(app).deleteUsers(); // the app's database helper outlives a test
    }

    /**
     * `open` also calls this before building a new screen, so at most one activity stays resumed.
     */
    @After
    public void leaveFront() {
        if (front != null) front.pause(); // the bus (LocalBroadcastManager) outlives a test too
        // Cleared so that a later call, from `open` or from the `@After`, does not pause the same
        // controller twice.
        front = null;
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void j01SplashSendsUserWithoutCampusToChooseSchool() {
        // The user has a name but a null campus, so launching `Splash` must route to campus
        // selection rather than `Home`.
        storeNewUser("+233240000001", "Abena", null);
        open(Splash.class);
        awaitStarted(".onboard.ChooseSchool");
    }

    @Test
    public void j02ExistingNumberLogsInAndNewNumberSignsUp() {
        // Ama (seeded, with name and campus) logs in and goes Home.
        server.state.users.get(2).old_school = "Prempeh College";
        PhoneNumber phone = signIn("233200000002");
        // `PhoneNumber` shows a three-page intro pager with its title, and the sign-in has not yet
        // moved it off that screen.
        assertEquals(3, ((ViewPager) phone.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(app.getString(R.string.title_one), ((TextView) phone.findViewById(R.id.textViewTitle)).getText().toString());
        awaitStarted(".core.community.Home");
        User ama = new DataOperation(app).getUser();
        assertEquals("2", ama.user_id);
        assertEquals(server.state.userByName("+233200000002").auth_token, ama.user_auth);
        assertEquals("Prempeh College", pref("school")); // where EditProfile reads the school from
        open(Splash.class); // her campus was stored: the next launch goes straight Home
        awaitStarted(".core.community.Home");

        // On a fresh phone, a new number signs up and goes on to UpdateName.
        new DataOperation(app).deleteUsers();
        // This number is not on the server, so the same sign-in path creates an account instead of
        // logging in.
        signIn("233241234567");
        awaitStarted(".onboard.UpdateName");
        // The digits are typed without a plus sign, but the server account and the stored
        // `"number"` preference both carry the leading "+".
        State.User created = server.state.userByName("+233241234567");
        assertNotNull(created);
        assertEquals(created.auth_token, new DataOperation(app).getUser().user_auth);
        assertEquals("+233241234567", pref("number"));
    }

    @Test
    public void j03NameLevelAndGenderAreSavedThenChooseSchool() {
        // An empty first name also leaves the last name empty (see `storeNewUser`), so
        // `UpdateName` starts with every field blank.
        State.User me = storeNewUser("+233240000003", "", null);
        UpdateName screen = open(UpdateName.class);
        type(screen, R.id.editTextRegisterFirstName, "Kofi");
        type(screen, R.id.editTextRegisterLastName, "Mensah");
        // Index 2 of the level picker ends up as level `"300"`, and index 0 of the gender picker
        // as `"M"`, as the checks below show.
        pick(screen, R.id.editTextEditLevel, 2);
        pick(screen, R.id.editTextEditGender, 0);
        screen.findViewById(R.id.button).performClick();
        awaitStarted(".onboard.ChooseSchool");
        // These are read from the server's copy of the user, so the screen's save has reached the
        // backend before `ChooseSchool` opened.
        assertEquals("Kofi Mensah", me.fullName());
        assertEquals("300", me.level);
        assertEquals("M", me.gender);
        assertEquals("Kofi", new DataOperation(app).getUser().first_name);
    }

    @Test
    public void j04ChooseCampusOfThePhonesCountrySearchAndJoin() {
        State.User me = storeNewUser("+233240000004", "Esi", null);
        // With the SIM country set, the screen first lists only that country's campuses: three
        // items, where the search below finds six.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gh");
        ChooseSchool screen = open(ChooseSchool.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil("Ghana's campuses", () -> list.getAdapter().getItemCount() == 3);

        // One letter and the search key: the first page of the search, which spans all countries.
        type(screen, R.id.editTextSearch, "U");
        ((EditText) screen.findViewById(R.id.editTextSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search key result", () -> list.getAdapter().getItemCount() == 6);

        type(screen, R.id.editTextSearch, "Legon");
        waitUntil("search result", () -> list.getAdapter().getItemCount() == 1);
        // The campus is gone from the server when tapped: the join fails and nothing is stored.
        State.Community legon = server.state.communities.remove(2);
        row(list, 0).performClick();
        waitUntil("the refusal", () -> "Campus not found.".equals(ShadowToast.getTextOfLatestToast()));
        // A failed join starts no screen and leaves `community_id` null.
        assertNull(nextStarted());
        assertNull(new DataOperation(app).getUser().community_id);
        ShadowDialog.getLatestDialog().cancel(); // the wait dialog, which stays up after a failure
        server.state.communities.put(2, legon);
        row(list, 0).performClick();
        awaitStarted(".onboard.ChooseResidence");
        // The retry succeeds: the server records campus 2 for the user and the local row stores it
        // as the string `"2"`.
        assertEquals(Integer.valueOf(2), me.community);
        assertEquals("2", new DataOperation(app).getUser().community_id);
    }

    @Test
    public void j05HallsJoinLeaveSearchAndNext() {
        // Campus 1 is given so the hall list can load straight away without passing through
        // `ChooseSchool`.
        State.User me = storeNewUser("+233240000005", "Yaa", 1);
        ChooseResidence screen = open(ChooseResidence.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil("KNUST's halls", () -> list.getAdapter().getItemCount() == 3);

        // Channel 11 is the hall in row 0, the row the join button is tapped on.
        State.Channel hall = server.state.channels.get(11);
        joinButton(list, 0).performClick();
        waitUntil("subscribed", () -> hall.subscribers.contains(me.id));
        assertEquals("Joined", joinButton(list, 0).getText().toString());
        // A second tap on the same button leaves the hall, and the label goes back to `"Join"`.
        joinButton(list, 0).performClick();
        waitUntil("unsubscribed", () -> !hall.subscribers.contains(me.id));
        assertEquals("Join", joinButton(list, 0).getText().toString());

        // Plain typing, with no search key, is enough to narrow the halls to one.
        type(screen, R.id.editTextSearch, "Queens");
        waitUntil("search result", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Queens Hall", ((TextView) row(list, 0).findViewById(R.id.textViewName)).getText().toString());
        screen.findViewById(R.id.buttonNext).performClick();
        awaitStarted(".onboard.ChooseDepartment");
    }

    @Test
    public void j06j07DepartmentAndSocialChannelsAreJoinedThenNext() {
        State.User me = storeNewUser("+233240000006", "Kojo", 1);
        // The same steps run on both screens; only the channel id and the expected next screen
        // differ.
        for (Class<? extends Activity> step : new Class[]{ChooseDepartment.class, SelectSocialGroup.class}) {
            Activity screen = open(step);
            RecyclerView list = screen.findViewById(R.id.recyclerView);
            waitUntil("two channels", () -> list.getAdapter().getItemCount() == 2);
            joinButton(list, 1).performClick();
            // On each screen, row 1 holds this channel: 15 on the department screen and 17 on the
            // social one.
            int id = step == ChooseDepartment.class ? 15 : 17;
            waitUntil("subscribed", () -> server.state.channels.get(id).subscribers.contains(me.id));
            screen.findViewById(R.id.buttonNext).performClick();
            awaitStarted(step == ChooseDepartment.class ? ".onboard.SelectSocialGroup" : ".onboard.SelectFriends");
        }
        // Joining the department channel also sets the user's department on the server.
        assertEquals("Pharmacy", me.department);
    }

    @Test
    public void j08FollowUnfollowThenFollowAllGoesHome() {
        State.User me = storeNewUser("+233240000008", "Akua", 1);
        SelectFriends screen = open(SelectFriends.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Campus 1 has four students to suggest.
        waitUntil("KNUST's students", () -> list.getAdapter().getItemCount() == 4);

        Button follow = row(list, 0).findViewById(R.id.buttonFollow);
        follow.performClick();
        waitUntil("followed", () -> me.following.size() == 1);
        assertEquals("Following", ((Button) row(list, 0).findViewById(R.id.buttonFollow)).getText().toString());
        ((Button) row(list, 0).findViewById(R.id.buttonFollow)).performClick();
        waitUntil("unfollowed", () -> me.following.isEmpty());

        screen.findViewById(R.id.buttonNext).performClick();
        awaitStarted(".core.community.Home");
        assertEquals(4, me.following.size());
    }

    @Test
    public void j08SkipGoesHome() {
        State.User me = storeNewUser("+233240000009", "Adwoa", 1);
        SelectFriends screen = open(SelectFriends.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitUntil("KNUST's students", () -> list.getAdapter().getItemCount() == 4);
        // `Skip`, unlike `Next`, follows nobody.
        screen.findViewById(R.id.textViewSkip).performClick();
        awaitStarted(".core.community.Home");
        assertTrue(me.following.isEmpty());
    }

    @Test
    public void j38ContactsAreUploadedAndAContactIsSuggested() {
        State.User me = storeNewUser("+233240000038", "Kwesi", 1);
        // Without this permission the app cannot query the contacts provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // `display_name` and `data1` are the column names of the platform's contact phone rows.
        MatrixCursor contacts = new MatrixCursor(new String[]{"display_name", "data1"});
        contacts.addRow(new Object[]{"Yaw", "020 000 0005"});
        // Registered under the contacts authority, so the app's contact queries reach the nested
        // `Contacts` provider.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Contacts.rows = contacts;

        open(ChooseSchool.class);
        // `startedUpload` consumes recorded service starts, so the start asked for by
        // `ChooseSchool` is used up here and the one from `Home` is found next.
        assertNotNull(startedUpload());
        open(Home.class);
        Intent upload = startedUpload();
        // The service is only requested by the app; Robolectric does not run it, so the test
        // builds it from the requested intent and delivers one start command.
        Robolectric.buildService(ContactUploadService.class, upload).create().startCommand(0, 1);
        waitUntil("upload", () -> PreferenceManager.getDefaultSharedPreferences(app).getBoolean("isUploadedContact", false));
        // The contact's number, `"020 000 0005"`, reaches the server as `"200000005"`, without its
        // spaces and leading zero.
        assertTrue(me.contacts.contains("200000005"));

        // Yaw studies on another campus: he is suggested because he is a contact.
        SelectFriends friends = open(SelectFriends.class);
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        // Five suggestions: the campus's four students plus the contact from another campus, who
        // is listed first.
        waitUntil("suggestions", () -> list.getAdapter().getItemCount() == 5);
        assertEquals("Yaw", ((TextView) row(list, 0).findViewById(R.id.textViewName)).getText().toString().split(" ")[0]);
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void j02CancelledAndFailedSignInAreToldAndNothingIsStored() {
        PhoneNumber phone = open(PhoneNumber.class);
        AccountKitActivity kit = openAccountKit(phone);
        // Backing out of the kit finishes it with a cancelled result.
        kit.onBackPressed();
        returnResult(phone, kit);
        assertEquals("Process cancelled, try again", ShadowToast.getTextOfLatestToast());

        kit = openAccountKit(phone);
        // With no number entered, the kit still finishes, and the app reports a failed login.
        kitButton(kit).performClick(); // no number entered
        returnResult(phone, kit);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertNull(new DataOperation(app).getUser());
    }

    @Test
    public void j02LoginReplyWithDetailIsShown() throws Exception {
        // The number exists when checked, but the login is refused: its account is gone by then
        // (the login goes to a second backend that has no such account).
        BackendServer later = new BackendServer(0).start();
        try {
            later.state.users.remove(2);
            signIn("233200000002");
            // The property is switched only once `signIn` has returned, so the number check has
            // already used the main server and the later login call goes to the second backend.
            System.setProperty("flippy.base_url", later.baseUrl());
            waitUntil("detail toast", () -> "No account uses this phone number.".equals(ShadowToast.getTextOfLatestToast()));
            assertNull(new DataOperation(app).getUser());
        } finally {
            later.stop();
        }
    }

    @Test
    public void j02NoNetworkIsTold() {
        // Points the app at a loopback port where connections fail, so every request ends in a
        // connection error.
        System.setProperty("flippy.base_url", "http://127.0.0.1:1/api/");
        PhoneNumber phone = signIn("233200000002");
        String message = app.getString(R.string.internet_connection_error_dialog_title);
        waitUntil("connection toast", () -> message.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the login button shows its connect label again, so the user can retry.
        assertEquals(app.getString(R.string.connect_phone_number), ((Button) phone.findViewById(R.id.buttonLogin)).getText().toString());
    }

    @Test
    public void j03EachMissingFieldStopsWithItsMessage() {
        storeNewUser("+233240000013", "", null);
        UpdateName screen = open(UpdateName.class);
        int[] fields = {R.id.editTextRegisterFirstName, R.id.editTextRegisterLastName, R.id.editTextEditLevel, R.id.editTextEditGender};
        // Each click stops at the first empty field in this order. Filling that field with `"x"`
        // afterwards moves the next click on to the next field.
        for (int field : fields) {
            // Reset so that the toast checked below can only come from this click.
            ShadowToast.reset();
            screen.findViewById(R.id.button).performClick();
            assertEquals(app.getString(R.string.required), ((EditText) screen.findViewById(field)).getError().toString());
            assertEquals(app.getString(R.string.required), ShadowToast.getTextOfLatestToast());
            type(screen, field, "x");
        }
        // No click follows the last fill, so this only shows that none of the four refused clicks
        // started a screen.
        assertTrue(nextStarted() == null);
    }

    @Test
    public void j04SearchWithoutMatchSaysNoResultFound() {
        storeNewUser("+233240000014", "Ekow", null);
        ChooseSchool screen = open(ChooseSchool.class);
        // Two edits in a row, the way a user types, before waiting for the empty-result toast.
        type(screen, R.id.editTextSearch, "z");
        type(screen, R.id.editTextSearch, "zq");
        waitUntil("no result toast", () -> "No result found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void j06j07EmptyChannelListsAreSkipped() {
        storeNewUser("+233240000016", "Fiifi", 3); // UCC has a hall but no department or social channel
        // With no channels to offer, each screen moves on by itself, without any tap.
        open(ChooseDepartment.class);
        awaitStarted(".onboard.SelectSocialGroup");
        open(SelectSocialGroup.class);
        awaitStarted(".onboard.SelectFriends");
    }

    // ------------------------------------------------------------------ helpers

    /** A user signed up on the server (with a campus or none), stored as the app stores it. */
    private State.User storeNewUser(String number, String firstName, Integer campus) {
        State.User u = new State.User();
        // Ids start at 900 plus the number of server users. For example, with 10 users the new one
        // gets id 910 and token `"token-910"`.
        u.id = 900 + server.state.users.size();
        u.username = number;
        u.first_name = firstName;
        // A last name is set only when there is a first name, so a user stored with an empty name
        // is blank in both fields.
        u.last_name = firstName.isEmpty() ? "" : "Test";
        u.auth_token = "token-" + u.id;
        u.community = campus;
        server.state.users.put(u.id, u);
        // Mirrors the server user in the app's local row. A null campus stays null, so
        // `community_id` reads as unset.
        new DataOperation(app).saveUser(String.valueOf(u.id), u.auth_token, number, u.first_name, u.last_name, "", "", "", "00-00-0000",
                campus == null ? null : String.valueOf(campus));
        return u;
    }

    /**
     * Opens the screen fully through Robolectric's `setup` and makes it the only one in front. It
     * returns the activity so the test can reach its views.
     */
    private <T extends Activity> T open(Class<T> screen) {
        leaveFront();
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        front = controller;
        return controller.get();
    }

    /**
     * Runs the login through the kit with the typed digits and hands the kit's result back to
     * `PhoneNumber`. It returns the `PhoneNumber` screen for further checks.
     */
    private PhoneNumber signIn(String digits) {
        PhoneNumber phone = open(PhoneNumber.class);
        AccountKitActivity kit = openAccountKit(phone);
        ((EditText) ((ViewGroup) kitButton(kit).getParent()).getChildAt(0)).setText(digits);
        kitButton(kit).performClick();
        returnResult(phone, kit);
        return phone;
    }

    /**
     * Taps login, checks that the activity requested for a result is `AccountKitActivity`, then
     * builds that activity from the same intent.
     */
    private AccountKitActivity openAccountKit(PhoneNumber phone) {
        phone.findViewById(R.id.buttonLogin).performClick();
        Intent intent = shadowOf(phone).getNextStartedActivityForResult().intent;
        assertEquals(AccountKitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AccountKitActivity.class, intent).setup().get();
    }

    private static Button kitButton(AccountKitActivity kit) {
        // The kit's form is the first child of its content view, and its button is the form's
        // second child.
        ViewGroup form = (ViewGroup) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        return (Button) form.getChildAt(1);
    }

    /**
     * Hands the kit's result code and data to `PhoneNumber` as if the kit had returned.
     */
    private void returnResult(PhoneNumber phone, AccountKitActivity kit) {
        ShadowActivity done = shadowOf(kit);
        // Only a finished kit has a final result to hand back.
        assertTrue(kit.isFinishing());
        shadowOf(phone).receiveResult(new Intent(phone, AccountKitActivity.class), done.getResultCode(), done.getResultIntent());
    }

    private void awaitStarted(String screen) {
        // Drains started activities until one matches the given name. Non-matching intents are
        // consumed along the way, so they cannot satisfy a later wait.
        waitUntil(screen, () -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted())
                if (i.getComponent() != null && screen.equals(name(i))) return true;
            return false;
        });
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps the field, then the item at that index of the picker it opens. */
    private void pick(Activity screen, int field, int item) {
        // Tapping the field opens a picker dialog; the newest dialog is taken as that picker.
        screen.findViewById(field).performClick();
        com.afollestad.materialdialogs.MaterialDialog dialog = (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // Waits for the picker's list to lay out rows past the wanted index before tapping one.
        waitUntil("picker items", () -> items.getChildCount() > item);
        items.findViewHolderForAdapterPosition(item).itemView.performClick();
        // Waits for the dialog to close, which shows the pick was taken.
        waitUntil("picked", () -> !dialog.isShowing());
    }

    /**
     * Returns the row view at `position`, forcing layout until it exists.
     */
    private View row(RecyclerView list, int position) {
        waitUntil("row " + position, () -> {
            // Measured and laid out at a fixed 1080x1920 on every try, because a `RecyclerView`
            // creates rows only during layout, and the adapter may still be updating.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The join button has the id `button` inside each row.
     */
    private Button joinButton(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.button);
    }

    /** The next ContactUploadService start the app asked for, or null. */
    private Intent startedUpload() {
        // Service starts for other services are consumed and skipped.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ContactUploadService.class.getName())) return i;
        return null;
    }

    /**
     * Returns `null` when the key was never stored.
     */
    private String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, null);
    }

    /** The phone's address book: the rows the test puts in, for the contacts provider's phone numbers. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; the test sets the cursor after
         * registering it.
         */
        static Cursor rows;

        @Override public boolean onCreate() { return true; }
        /**
         * The same cursor is returned whatever the query asks for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
