/*
 * Drives the app's notification features under Robolectric against the in-process backend of
 * JobTestBase. Each test stores a seeded server user as the signed-in one (login), then either
 * seeds server notes and reads Home's Notifications tab, or pushes an OneSignal-shaped payload
 * through the app's extender service and reads back the notification it posts. Results are checked
 * by idling the main looper until the screen, the default preferences or the server state changes.
 * Every push first cancels all posted notifications, so the first posted one is always that push's
 * own. Rows are read only after a forced layout.
 */
package com.sysaro.flippy.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.core.deals.DealComment;
import com.sysaro.flippy.app.fragment.base.FragmentNotification;
import com.sysaro.flippy.app.persistence.NotificationStack;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.NotificationReceiverService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import backend.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, in-app and push notifications, rating from a notification: J50, J25-J27. */
public class NotificationJobsTest extends JobTestBase {

    @Test
    public void j50StartUp() {
        // The host creates the app before the test's backend is up, so the start-up is run again now.
        RuntimeEnvironment.getApplication().onCreate();
        // Start-up fetches the payment text into the PAYMENT_INFO preference; waiting on the key
        // alone, then comparing it with the server's setting, separates "not fetched yet" from
        // "fetched wrong".
        waitUntil("payment info", () -> prefs().contains("PAYMENT_INFO"));
        String info = server.state.settings.get("payment_info").getAsString();
        assertEquals(info, prefs().getString("PAYMENT_INFO", ""));
        assertTrue(FacebookSdk.isInitialized());
        // The payment dialog of a paid deal shows it.
        login();
        // The get-deal button is taken from row 0 of the deal's list, once the deal has loaded.
        DealComment deal = Robolectric.buildActivity(DealComment.class, new Intent(app(), DealComment.class).putExtra("id", "102")).setup().get();
        RecyclerView list = deal.findViewById(R.id.recyclerView);
        waitUntil("the deal", () -> list.getAdapter().getItemCount() > 0);
        row(list, 0).findViewById(R.id.buttonGetDeal).performClick();
        // Runs the click's posted work, so the dialog exists before getLatestDialog reads it.
        idle();
        assertEquals(info, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewInfo)).getText().toString());
    }

    @Test
    public void j25InAppNotifications() throws Exception {
        login(2);
        // A stored row from an earlier visit; the server's first page replaces the stored rows.
        new DataOperation(app()).saveNotification(new NotificationStack("1", "3", "3", "Kwame", "Boateng", "Kwame Boateng",
                "Old note", "", "1 week ago", "FOLLOW_USER_ACTION", true));
        // Twelve notes in all for user 2: ids 20001 to 20007, then 20008 to 20012, with 20012 the
        // newest.
        for (int i = 1; i <= 7; i++) note(20000 + i, "FOLLOW_USER_ACTION", "3", 3, "Note " + i);
        note(20008, "ALL_EVENT_ACTION", "", 1, "Events this week");
        note(20009, "ONE_EVENT_ACTION", "104", 1, "Freshers Night is coming");
        note(20010, "DEAL", "102", 1, "Jollof Combo 20% Off");
        note(20011, "MESSAGE_USER_ACTION", "3", 3, "Kwame Boateng sent you a message");
        note(20012, "FOLLOW_USER_ACTION", "3", 3, "Kwame Boateng started following you");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        FragmentNotification tab = notificationTab(home);
        RecyclerView list = tab.getView().findViewById(R.id.recyclerView);
        // A first page of 10, newest first, so row 0 is note 20012; the two oldest notes, 20001
        // and 20002, are left for the next page.
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("Kwame Boateng started following you", message(list, 0));
        // Storage holds exactly the first page: the ten server rows, with the old stored row gone.
        assertEquals(10, new DataOperation(app()).getNotification().size());

        // Paging: scrolling to the end, past the fifth row from the end, loads the next page.
        lay(list, 1);
        list.scrollToPosition(9);
        lay(list, 1);
        list.smoothScrollBy(0, 1);
        // 10 plus the two remaining notes gives 12.
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);

        // Pull to refresh: the first page again, with what came since.
        note(20013, "FOLLOW_USER_ACTION", "4", 4, "Efua Asante started following you");
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.activity_main_swipe_refresh_layout);
        // The pull gesture itself is not simulated; the refresh listener is read from
        // SwipeRefreshLayout's private field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil("the refreshed page", () -> "Efua Asante started following you".equals(message(list, 0)));
        // The spinner must be stopped once the page has arrived.
        assertFalse(swipe.isRefreshing());

        // Taps: marked read on the server and dimmed, then opened by type.
        String[][] opens = {{".core.profile.MemberDetail", "memberId", "4"}, {".core.profile.MemberDetail", "memberId", "3"},
                {".core.chat.ChatDetail", "memberId", "3"}, {".core.deals.DealComment", "id", "102"},
                {".core.deals.DealComment", "id", "104"}, {".core.deals.Deals", "url", "event_deals/"}};
        // After the refresh, row i is note 20013 - i, and each triple is screen, extra key, value:
        // row 0 (20013, follow by 4) opens MemberDetail with memberId 4, row 2 (20011, message
        // from 3) opens ChatDetail with memberId 3, row 5 (20008, all events) opens Deals with url
        // event_deals/.
        for (int i = 0; i < opens.length; i++) {
            // Unread rows are drawn at full alpha; a tap must dim the message to 0.7.
            assertEquals(1f, row(list, i).findViewById(R.id.textViewMessage).getAlpha(), 0f);
            row(list, i).performClick();
            idle();
            Intent started = nextStarted();
            assertEquals(opens[i][0], name(started));
            assertEquals(opens[i][2], started.getStringExtra(opens[i][1]));
            assertEquals(0.7f, row(list, i).findViewById(R.id.textViewMessage).getAlpha(), 0f);
            // Same newest-first order as above, kept in a local the lambda below can capture.
            int id = 20013 - i;
            waitUntil("read on the server", () -> server.state.notes.stream().anyMatch(n -> n.id == id && n.read));
        }
    }

    @Test
    public void j25NoNotificationsShowsItsEmptyText() throws Exception {
        // User 4 is expected to have no notes, so the empty text must show.
        login(4);
        FragmentNotification tab = notificationTab(Robolectric.buildActivity(Home.class).setup().get());
        TextView empty = tab.getView().findViewById(R.id.textView);
        waitUntil("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app().getString(R.string.notification_none), empty.getText().toString());
        note(20100, "FOLLOW_USER_ACTION", "3", 3, "Kwame Boateng started following you");
        // note() always writes user 2, so the new note is moved to user 4 before the refresh.
        server.state.notes.get(server.state.notes.size() - 1).user = 4;
        FeedJobsTest.refresh(tab.getView().findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil("the empty text gone", () -> empty.getVisibility() == View.GONE);
    }

    @Test
    public void j26ReceivePushNotifications() throws Exception {
        login();
        // The follow notice object is kept, so its tap intent can be checked again after later
        // pushes.
        Notification follow = pushed("PUSH_NOTIFICATION_FOLLOW", "fullName", "Kwame Boateng", "firstName", "Kwame", "email", "", "followerId", "3", "avatar", "");
        assertShows(follow, "New Friend", "Kwame Boateng started following you", ".core.profile.MemberDetail", "memberId", "3");

        Notification n = pushed("USER", "userId", "4", "message", "Efua Asante joined your campus", "messageTitle", "New on campus");
        assertShows(n, "New on campus", "Efua Asante joined your campus", ".core.profile.MemberDetail", "memberId", "4");
        // The follow notice, still in the tray, goes on opening its follower.
        assertShows(follow, "New Friend", "Kwame Boateng started following you", ".core.profile.MemberDetail", "memberId", "3");

        n = pushed("DEAL", "dealId", "102", "message", "20% off today only", "messageTitle", "Jollof Combo");
        assertShows(n, "Jollof Combo", "20% off today only", ".core.deals.DealComment", "id", "102");
        // A DEAL push also stores deals locally, including deal 102's server title.
        assertEquals("Jollof Combo 20% Off", new DataOperation(app()).getDeals().get(0).title);

        n = pushed("DEAL_PURCHASE", "dealId", "101", "message", "Your order is ready", "messageTitle", "Purchase successful");
        assertShows(n, "Purchase successful", "Your order is ready", ".core.deals.DealReceipt", "id", "101");
        assertTrue(prefs().getBoolean("IS_REFRESHING", false));

        n = pushed("DEAL_PURCHASE_FAILED", "dealId", "102", "message", "No payment was taken", "messageTitle", "Purchase failed");
        assertShows(n, "Purchase failed", "No payment was taken", ".core.deals.DealComment", "id", "102");
        assertTrue(prefs().getBoolean("PURCHASE_HAS_FAILED", false));

        n = pushed("VERIFICATION_SUCCESS", "message", "Your student ID card has been accepted.", "messageTitle", "Verification successful");
        assertShows(n, "Verification successful", "Your student ID card has been accepted.", ".core.community.Home", "id", "");
        assertTrue(prefs().getBoolean("IS_VERIFIED", false));

        n = pushed("VERIFICATION_FAILED", "message", "The picture is unreadable.", "messageTitle", "Verification failed");
        assertShows(n, "Verification failed", "The picture is unreadable.", ".onboard.CardVerification", "id", "");

        // The activity value names a screen relative to the app package, here Groups, which gets
        // the pushed id 7.
        n = pushed("GENERIC", "id", "7", "message", "New groups on campus", "messageTitle", "Groups", "activity", "core.profile.Groups");
        assertShows(n, "Groups", "New groups on campus", ".core.profile.Groups", "id", "7");

        // A chat message while another conversation is open.
        Robolectric.buildActivity(ChatDetail.class, new Intent(app(), ChatDetail.class).putExtra("memberId", "3")
                .putExtra("memberFirstName", "Kwame").putExtra("memberLastName", "Boateng").putExtra("avatar", "")).setup();
        // A chat from sender 4 while the chat with 3 is open still posts a notification.
        n = pushed("CHAT", "message", "Hi Ama", "first_name", "Efua", "last_name", "Asante", "sender_id", "4", "image", "", "image_large", "", "avatar", "");
        assertShows(n, "Efua Asante", "Hi Ama", ".core.chat.ChatDetail", "memberId", "4");
        // The pushed message is stored under its sender's id.
        assertEquals("Hi Ama", new DataOperation(app()).getChats("4").get(0).message);

        // Nine pushes in this test (follow, USER, DEAL, two purchases, two verifications, GENERIC,
        // CHAT), one count each.
        assertEquals(9, prefs().getInt("MESSAGES_COUNT", 0));
    }

    @Test
    public void j26Checks() throws Exception {
        // No stored user: the sign-in prompt, whatever was pushed.
        Notification n = pushed("DEAL", "dealId", "102", "message", "20% off", "messageTitle", "Jollof Combo");
        // With no stored user, the prompt opens PhoneNumber with no id extra, hence null.
        assertShows(n, "Flippy Campus not signed in", "Flippy Campus installed but not yet signed in, Tap to get started", ".onboard.PhoneNumber", "id", null);
        // The prompt adds nothing to the count.
        assertEquals(0, prefs().getInt("MESSAGES_COUNT", 0));

        login();
        // A payload without data: OneSignal's own notification, restyled.
        n = pushed(null);
        assertEquals("Pushed title", title(n));
        assertEquals("Pushed message", text(n));
        assertEquals("MESSAGE", n.getGroup());
        assertEquals("FLIPPY", n.getChannelId());

        // A payload without header is dropped.
        push(new JSONObject().put("dealId", "102"));
        assertTrue(posted().isEmpty());
        assertEquals(0, prefs().getInt("MESSAGES_COUNT", 0));

        // Dismissing a notification clears the count of its kind.
        n = pushed("PUSH_NOTIFICATION_FOLLOW", "fullName", "Kwame Boateng", "firstName", "Kwame", "email", "", "followerId", "3", "avatar", "");
        // Sends the dismissal intent, then idles so its receiver runs on the main looper.
        n.deleteIntent.send();
        idle();
        // The default -1 makes 0 prove the key was written, not merely absent.
        assertEquals(0, prefs().getInt("messageCount", -1));
    }

    @Test
    public void j27RateUserFromNotification() throws Exception {
        login();
        Notification n = pushed("DEAL_RATING", "userId", "1", "dealId", "101", "message", "How was Free Welcome Snack from Campus Bites?",
                "messageTitle", "Rate your purchase", "image", "");
        assertShows(n, "Rate your purchase", "How was Free Welcome Snack from Campus Bites?", ".core.community.Home", "id", "101");
        // Action 1 is the one labelled Good; sending it stands in for a tap on that button.
        assertEquals("Good", n.actions[1].title.toString());
        n.actions[1].actionIntent.send();
        // The pushed userId is 1, so the rating is awaited on server user 1, looked up with 2, the
        // signed-in user's id, and must be 3.
        waitUntil("the rating on the server", () -> Integer.valueOf(3).equals(server.state.users.get(1).ratings.get(2)));
        // Answering the rating also removes the notification.
        assertTrue(posted().isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The app's keys asserted here (PAYMENT_INFO, MESSAGES_COUNT, IS_VERIFIED and the rest)
        // live in the default preferences file.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void idle() {
        // Runs what is already posted to the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() {
        // User 2, the same user note() writes notes for.
        login(2);
    }

    /** Stores a seeded user as the signed-in user, as a login does. */
    private void login(int id) {
        State.User u = server.state.users.get(id);
        // The signed-in phone number is kept under "number", the user's seeded username.
        prefs().edit().putString("number", u.username).apply();
        // Numeric ids are stored as strings, as the DAO's saveUser takes them.
        new DataOperation(app()).saveUser(String.valueOf(u.id), u.auth_token, u.email,
                u.first_name, u.last_name, u.avatar, u.avatar_thumb, u.gender, u.date_of_birth, String.valueOf(u.community));
    }

    /** A notification of the signed-in user (2) on the server. */
    private void note(int id, String type, String objectId, int actor, String message) {
        State.Note n = new State.Note();
        // An empty deal image keeps rows from loading a picture.
        n.id = id; n.user = 2; n.actor = actor; n.type = type; n.object_id = objectId; n.message = message; n.deal_image = "";
        n.created = System.currentTimeMillis();
        // Locks the shared state, the same monitor the server and holdServer use, while the list
        // changes.
        synchronized (server.state) { server.state.notes.add(n); }
    }

    /** Home's Notifications tab, opened by tapping it. */
    private static FragmentNotification notificationTab(Home home) {
        // Tapping the tab, then idling, lets its fragment transaction commit before the fragments
        // are searched.
        home.findViewById(R.id.ic_notification).performClick();
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentNotification) return (FragmentNotification) f;
        throw new AssertionError("no notifications tab");
    }

    /** The row view at a position, after laying the list out. */
    private static View row(RecyclerView list, int position) {
        // A 4000-pixel height lays out rows far down a page; findViewHolderForAdapterPosition
        // returns null for an unlaid position, which would fail here.
        lay(list, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out at this height, as the next frame does. */
    private static void lay(RecyclerView list, int height) {
        // Marks the list as needing layout, so measure and layout redo its rows rather than reuse
        // the last pass.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    private static String message(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.textViewMessage)).getText().toString();
    }

    private static List<Notification> posted() {
        // Every notification the app has posted and not cancelled.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Hands a push to the app as the push service does: OneSignal's receiver turns the pushed bundle
     * (alert, title, custom = {i: notification id, a: additional data}) into JSON, puts it under
     * json_payload with a timestamp on the intent that resolves to the extender service (action
     * com.onesignal.NotificationExtender), and starts that service. Returns when the service is done.
     */
    private void push(JSONObject data) throws Exception {
        // A fresh notification id per push, so no two pushes share one.
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString());
        if (data != null) custom.put("a", data);
        JSONObject payload = new JSONObject().put("alert", "Pushed message").put("title", "Pushed title").put("custom", custom.toString());
        Intent intent = new Intent("com.onesignal.NotificationExtender").setPackage(app().getPackageName());
        // setPackage limits the query to the app's own services; get(0) fails if the app declares
        // none for this action.
        String service = app().getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA).get(0).serviceInfo.name;
        intent.setComponent(new ComponentName(app(), service))
                .putExtra("json_payload", payload.toString())
                .putExtra("timestamp", System.currentTimeMillis() / 1000L);
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Creates the service and delivers the intent with flags 0 and start id 1.
        NotificationReceiverService s = Robolectric.buildService(NotificationReceiverService.class, intent).create().startCommand(0, 1).get();
        // The service stops itself once the push is handled, which marks the end of its work.
        waitUntil("the push handled", () -> shadowOf(s).isStoppedBySelf());
    }

    /** Pushes a payload with this header (none: no data) and returns the notification it posts. */
    private Notification pushed(String header, String... kv) throws Exception {
        JSONObject data = null;
        if (header != null) {
            // Headers are prefixed with the app package, so "DEAL" is sent as
            // com.sysaro.flippy.app.DEAL.
            data = new JSONObject().put("header", "com.sysaro.flippy.app." + header);
            // Arguments go in key, value pairs; an odd count fails on the missing value.
            for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        }
        push(data);
        waitUntil("a notification", () -> !posted().isEmpty());
        // The only posted notification, since push() cancelled the rest.
        return posted().get(0);
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" rather than failing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /**
     * Title, text, and the screen a tap opens (the last intent of its task stack) with one extra; its
     * channel exists (else the system drops it) and, at the default setting, vibrates after its first pause.
     */
    private static void assertShows(Notification n, String title, String text, String screen, String extra, String value) {
        // A notification whose channel is missing would not be shown, so the channel is looked up
        // first.
        NotificationChannel channel = ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId());
        assertNotNull("channel " + n.getChannelId(), channel);
        assertTrue(channel.getVibrationPattern().length > 1);
        assertEquals(title, title(n));
        assertEquals(text, text(n));
        // The pending intent's saved intents form its task stack; the last one is the screen on
        // top.
        Intent[] all = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(screen, name(all[all.length - 1]));
        // getStringExtra gives null for a missing extra, which the sign-in prompt check expects.
        assertEquals(value, all[all.length - 1].getStringExtra(extra));
    }
}
