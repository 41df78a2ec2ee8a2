package com.sysaro.flippy.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.onesignal.NotificationExtenderService;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.core.deals.DealComment;
import com.sysaro.flippy.app.core.deals.DealInvitation;
import com.sysaro.flippy.app.core.deals.DealReceipt;
import com.sysaro.flippy.app.core.deals.QRScanner;
import com.sysaro.flippy.app.core.profile.AddPhoneNumber;
import com.sysaro.flippy.app.fragment.base.FragmentDeal;
import com.sysaro.flippy.app.fragment.base.FragmentMore;
import com.sysaro.flippy.app.fragment.base.FragmentProfile;
import com.sysaro.flippy.app.onboard.Splash;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.NotificationReceiverService;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.TimeZone;
import java.util.UUID;

import backend.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying, payment numbers, group buy, receipts, vendor scan, points: J18-J22, J29. */
@Config(qualifiers = "h4000dp")
public class BuyingJobsTest extends JobTestBase {
    private static final int AMA = 2, EFUA = 4, VENDOR = 1;
    private static final String FREE = "Free Welcome Snack", PAID = "Jollof Combo 20% Off";

    @Test
    public void claimFreeDealFromTheFeed() throws Exception {
        Home home = home(AMA);
        RecyclerView feed = feed(home);
        button(feed, FREE, R.id.buttonGetDeal).performClick();
        waitUntil("processing", () -> text(button(feed, FREE, R.id.buttonGetDeal)).equals(home.getString(R.string.deal_processing)));
        waitUntil("the purchase push", () -> !server.pushes(AMA).isEmpty());
        assertEquals(1, server.state.tickets.size());
        push(server.pushes(AMA).get(0));
        waitUntil("bought", () -> button(feed, FREE, R.id.buttonViewReceipt).getVisibility() == View.VISIBLE);
        assertEquals("Successfully purchased item", ShadowToast.getTextOfLatestToast());
        assertTrue(((BottomNavigation) home.findViewById(R.id.BottomNavigation)).getBadgeProvider().hasBadge(R.id.ic_notification));
        assertTrue(prefs().getBoolean("REFRESH_NOTIFICATION", false));
    }

    @Test
    public void addPaymentNumberAndChooseDefault() {
        Home home = home(AMA);
        FragmentMore more = tab(home, FragmentMore.class, 3);
        more.getView().findViewById(R.id.relativeAddPayment).performClick();
        AddPhoneNumber add = open(AddPhoneNumber.class, started(".core.profile.AddPhoneNumber")).get();
        ((EditText) add.findViewById(R.id.editTextNumber)).setText("055 123 4567");
        add.findViewById(R.id.button).performClick();
        assertTrue(add.isFinishing());
        assertEquals("0551234567", prefs().getString("other_pay_number", ""));
        waitUntil("the wallet on the server", () -> "0551234567".equals(server.state.users.get(AMA).wallet));

        more.getView().findViewById(R.id.relativeDefaultPay).performClick();
        idle();
        MaterialDialog pick = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Set Default Payment Number", text(pick.getTitleView()));
        pick.getRecyclerView().getChildAt(1).performClick();
        assertEquals("0551234567", prefs().getString("default_pay_number", ""));
        more.onResume();
        assertEquals("Default Number: 0551234567", text(more.getView().findViewById(R.id.textViewPaymentNumber)));

        Dialog pay = payDialog(home);
        assertEquals("Pay With: 0551234567", text(pay.findViewById(R.id.buttonMobileMoney)));
        assertEquals("Pay With: +233200000002", text(pay.findViewById(R.id.buttonVisa)));
    }

    @Test
    public void inviteFriendsToBuyTogether() {
        signIn(AMA);
        ActivityController<DealComment> deal = open(DealComment.class, new Intent().putExtra("id", "102"));
        RecyclerView post = deal.get().findViewById(R.id.recyclerView);
        waitUntil("the post", () -> card(post, PAID) != null);
        button(post, PAID, R.id.buttonBuyInGroup).performClick();
        Intent opening = started(".core.deals.DealInvitation");
        assertEquals("102", opening.getStringExtra("id"));
        deal.pause();
        server.state.users.get(AMA).following.add(EFUA);
        server.state.settings.addProperty("page_size", 1); // two pages of friends
        DealInvitation invite = open(DealInvitation.class, opening).get();
        RecyclerView people = invite.findViewById(R.id.recyclerView);
        waitUntil("the friends", () -> card(people, "Kwame Boateng") != null);
        swipeUp(people); // the one row fits the screen; the swipe still asks for more
        waitUntil("the friends' second page", () -> card(people, "Efua Asante") != null);

        for (String typed : new String[]{"Efu", "Efua"}) ((EditText) invite.findViewById(R.id.editText)).setText(typed); // typed: one search per change
        waitUntil("the search", () -> card(people, "Efua Asante") != null && card(people, "Kwame Boateng") == null);
        long later = System.currentTimeMillis() + 1000;
        waitUntil("both replies", () -> System.currentTimeMillis() > later);
        assertEquals(1, people.getAdapter().getItemCount());
        button(people, "Efua Asante", R.id.buttonAdd).performClick();
        waitUntil("added", () -> text(button(people, "Efua Asante", R.id.buttonAdd)).equals("ADDED"));
        invite.findViewById(R.id.buttonFollow).performClick();
        waitUntil("sent", invite::isFinishing);
        assertEquals("Invitation send successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.deals.get(102).sharedWith.containsKey(EFUA));
        assertTrue(get("shared_with_me/", EFUA).contains(PAID));

        deal.resume();
        MaterialDialog hurray = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hurray", text(hurray.getTitleView()));
        hurray.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.textViewContent)).startsWith("Payment for an item: " + PAID));
    }

    @Test
    public void viewReceiptAndRedeemAtVendor() throws Exception {
        post("deals_feed/101/redeem/", AMA, "{\"quantity\": 1}");
        Home home = home(AMA);
        RecyclerView receipts = tab(home, FragmentProfile.class, 2).getView().findViewById(R.id.recyclerView);
        waitUntil("the receipt list", () -> card(receipts, FREE) != null);
        assertTrue(shows(card(receipts, FREE), "1 Receipt"));
        card(receipts, FREE).performClick();
        Intent opening = started(".core.deals.DealReceipt");
        assertEquals("101", opening.getStringExtra("id"));
        State.Ticket ticket = server.state.tickets.get(0);
        ticket.created = Instant.parse("2024-03-01T09:30:00Z").toEpochMilli();
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Nairobi")); // a phone three hours ahead of UTC
        ViewPager pages;
        try {
            pages = open(DealReceipt.class, opening).get().findViewById(R.id.viewPager);
            waitUntil("the receipt", () -> shows(pages, ticket.order_number));
            assertTrue(shows(pages, "1 out of 1"));
            assertTrue(shows(pages, "Friday 1, March 2024 at 12:30:00 PM"));
        } finally {
            TimeZone.setDefault(zone);
        }

        pages.findViewById(R.id.buttonRedeem).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Redeem Receipt", text(confirm.getTitleView()));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("redeemed", () -> "Successfully redeemed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pages.findViewById(R.id.buttonRedeem).getVisibility());
        assertTrue(ticket.is_redeemed);
    }

    @Test
    public void redeemThenSwipeToTheNextReceipt() {
        for (int i = 0; i < 5; i++) post("deals_feed/101/redeem/", AMA, "{\"quantity\": 1}");
        signIn(AMA);
        DealReceipt receipt = open(DealReceipt.class, new Intent().putExtra("id", "101")).get();
        ViewPager pages = receipt.findViewById(R.id.viewPager);
        waitUntil("the receipts", () -> page(pages, "2 out of 5") != null);
        frames();
        int built = pages.getChildCount();
        page(pages, "1 out of 5").findViewById(R.id.buttonRedeem).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        synchronized (server.state) { // the reply arrives after the swipe has built another page
            confirm.getActionButton(DialogAction.POSITIVE).performClick();
            idle();
            pages.setCurrentItem(1);
            frames();
            assertTrue(pages.getChildCount() > built);
        }
        waitUntil("redeemed", () -> "Successfully redeemed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page(pages, "1 out of 5").findViewById(R.id.buttonRedeem).getVisibility());
        for (int i = 0; i < pages.getChildCount(); i++) // the other receipts are still offered for redeeming
            if (!shows(pages.getChildAt(i), "1 out of 5")) assertEquals(View.VISIBLE, pages.getChildAt(i).findViewById(R.id.buttonRedeem).getVisibility());
    }

    @Test
    public void vendorScansAndRedeemsAnOrder() throws Exception {
        post("deals_feed/101/redeem/", AMA, "{\"quantity\": 1}");
        String order = server.state.tickets.get(0).order_number;
        Home home = home(VENDOR);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tab(home, FragmentMore.class, 3).getView().findViewById(R.id.relativeQRScanning).performClick();
        QRScanner scanner = open(QRScanner.class, started(".core.deals.QRScanner")).get();
        ((EditText) scanner.findViewById(R.id.editTextQuantity)).setText("1");

        scan(scanner, order);
        scanner.findViewById(R.id.buttonRedeem).performClick();
        waitUntil("the reply", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Success", text(done.getTitleView()));
        assertEquals("Order " + order + " redeemed: 1 x " + FREE, text(done.getContentView()));
        assertTrue(server.state.tickets.get(0).is_redeemed);

        scanner.findViewById(R.id.buttonScan).performClick();
        scan(scanner, order);
        scanner.findViewById(R.id.buttonRedeem).performClick();
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != done);
        assertEquals("Order " + order + " was already redeemed.", text(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView()));
    }

    @Test
    public void seeAndSharePoints() {
        prefs().edit().putBoolean("CHECK_POINT", true).apply(); // set by a finished share
        Home home = home(AMA);
        waitUntil("the points after the share", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return ShadowDialog.getLatestDialog() != null;
        });
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage)).startsWith("Ama, You just hit 120 Points"));
        assertFalse(prefs().getBoolean("CHECK_POINT", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewCancel).performClick();

        TextView points = tab(home, FragmentProfile.class, 2).getView().findViewById(R.id.textViewPoints);
        waitUntil("the points", () -> text(points).equals("120"));
        points.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.textViewMessage)).startsWith("Ama, You just hit 120 Points"));
        dialog.findViewById(R.id.textViewAction).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ama, You just hit 120 Points."));
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void paidItemRefusedByTheServerClearsProcessing() throws Exception {
        Home home = home(AMA);
        Dialog pay = payDialog(home);
        assertEquals("VODAFONE", ((AppCompatSpinner) pay.findViewById(R.id.spinnerNetwork)).getSelectedItem().toString());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.editTextVoucherCode).getVisibility());
        assertEquals("Deliver item to me at GHS 3.00 ", text(pay.findViewById(R.id.appCompatCheckBoxIsDelivery)));
        pay.findViewById(R.id.buttonMinus).performClick();
        assertEquals("Quantity must be 1 or more", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.buttonPlus).performClick();
        assertEquals("2", text(pay.findViewById(R.id.textViewQuantity)));
        pay.findViewById(R.id.buttonMobileMoney).performClick();

        RecyclerView feed = feed(home);
        waitUntil("processing", () -> !button(feed, PAID, R.id.buttonGetDeal).isEnabled());
        assertEquals("Flippy Campus Purchase", text(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView()));
        waitUntil("the failure push", () -> !server.pushes(AMA).isEmpty());
        assertEquals("com.sysaro.flippy.app.DEAL_PURCHASE_FAILED", server.pushes(AMA).get(0).get("header").getAsString());
        assertTrue(server.state.tickets.isEmpty());
        push(server.pushes(AMA).get(0));
        waitUntil("processing cleared", () -> button(feed, PAID, R.id.buttonGetDeal).isEnabled());
        assertEquals("Request failed, try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean("PURCHASE_HAS_FAILED", false));

        payDialog(home).findViewById(R.id.buttonWithCard).performClick();
        Intent card = started(".mics.ShowWebView");
        assertTrue(card.getBooleanExtra("isCard", false));
        assertEquals(server.baseUrl().replace("/api/", "/pay/card/"), card.getStringExtra("url"));
    }

    @Test
    public void deliveryOfAThousandOrMoreIsOffered() {
        server.state.deals.get(102).delivery_cost = "GHS 1,000.00";
        Dialog pay = payDialog(home(AMA));
        assertEquals("Deliver item to me at GHS 1,000.00 ", text(pay.findViewById(R.id.appCompatCheckBoxIsDelivery)));
    }

    @Test
    public void unverifiedUserGetsTheVerificationPrompt() {
        Home home = home(AMA);
        button(feed(home), "Laptop Sleeve for Verified Students", R.id.buttonGetDeal).performClick();
        idle();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("To get this deal, first get verified as a student and continue.", text(prompt.getContentView()));
        assertTrue(server.state.tickets.isEmpty());
    }

    @Test
    public void failedRedeemRequestClearsProcessing() {
        Home home = home(AMA);
        RecyclerView feed = feed(home);
        System.setProperty("flippy.base_url", "http://127.0.0.1:1/api/");
        button(feed, FREE, R.id.buttonGetDeal).performClick();
        waitUntil("the failure", () -> "Request failed, try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button(feed, FREE, R.id.buttonGetDeal).isEnabled());
    }

    @Test
    public void noNetworkStopsThePurchase() {
        Home home = home(AMA);
        RecyclerView feed = feed(home);
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button(feed, FREE, R.id.buttonGetDeal).performClick();
        idle();
        assertEquals("Request interrupted, check your internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.tickets.isEmpty());
    }

    @Test
    public void invalidPaymentNumberIsRefused() {
        signIn(AMA);
        AddPhoneNumber add = open(AddPhoneNumber.class, null).get();
        EditText number = add.findViewById(R.id.editTextNumber);
        number.setText("12ab");
        add.findViewById(R.id.button).performClick();
        assertEquals("Your number seems invalid", String.valueOf(number.getError()));
        assertFalse(add.isFinishing());
        assertEquals("", prefs().getString("other_pay_number", ""));
    }

    @Test
    public void inviteWithNobodySelectedIsRefused() {
        signIn(AMA);
        DealInvitation invite = open(DealInvitation.class, new Intent().putExtra("id", "102").putExtra("title", PAID)).get();
        invite.findViewById(R.id.buttonFollow).performClick();
        assertEquals("Select friends to invite", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state.deals.get(102).sharedWith.isEmpty());
    }

    @Test
    public void receiptTheServerDoesNotHave() {
        signIn(AMA);
        DealReceipt receipt = open(DealReceipt.class, new Intent().putExtra("id", "102")).get();
        waitUntil("closed", receipt::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to get receipt"));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts a screen with the intent the app sent. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores a seeded user with a campus as signed in, as a login does. */
    private void signIn(int id) {
        State.User u = server.state.users.get(id);
        new DataOperation(RuntimeEnvironment.getApplication()).saveUser(String.valueOf(u.id), u.auth_token, u.email,
                u.first_name, u.last_name, "", "", u.gender, "", String.valueOf(u.community));
        prefs().edit().putString("number", u.username).apply();
    }

    /** Signs the user in, then follows Splash to Home and waits for its session sync. */
    private Home home(int id) {
        signIn(id);
        prefs().edit().remove("number").apply();
        open(Splash.class, null);
        Home home = open(Home.class, started(".core.community.Home")).get();
        waitUntil("the session sync", () -> !prefs().getString("number", "").isEmpty());
        return home;
    }

    private Intent started(String name) {
        Intent intent = nextStarted();
        assertEquals(name, name(intent));
        return intent;
    }

    private static <T extends Fragment> T tab(Home home, Class<T> type, int index) {
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(index);
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private RecyclerView feed(Home home) {
        RecyclerView feed = tab(home, FragmentDeal.class, 0).getView().findViewById(R.id.recyclerView);
        waitUntil("the feed", () -> card(feed, PAID) != null && card(feed, FREE) != null);
        return feed;
    }

    /** Taps Buy on the paid deal of the feed and returns the payment dialog. */
    private Dialog payDialog(Home home) {
        button(feed(home), PAID, R.id.buttonGetDeal).performClick();
        idle();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(text(pay.findViewById(R.id.textViewContent)).startsWith("Payment for an item: " + PAID + " at GHS 20 from Campus Bites"));
        return pay;
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The row of a list that shows this text, or null. */
    private static View card(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    private static View button(RecyclerView list, String text, int id) {
        return card(list, text).findViewById(id);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** The receipt page laid out in the pager that shows this text, or null. */
    private static View page(ViewPager pages, String text) {
        for (int i = 0; i < pages.getChildCount(); i++) if (shows(pages.getChildAt(i), text)) return pages.getChildAt(i);
        return null;
    }

    /** Answers the scanner's camera screen with a scanned code, as the scan app returns it. */
    private static void scan(Activity scanner, String code) {
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
    }

    /**
     * Hands a push the server sent to the app's extender through its own entry, as the push service
     * does. Called directly: the extender's queue runs on AsyncTask's pool, which earlier tests can
     * leave full (each app start parks a Facebook SDK thread waiting for the ad-id service).
     */
    private void push(JsonObject data) throws Exception {
        JSONObject custom = new JSONObject().put("i", UUID.randomUUID().toString()).put("a", new JSONObject(data.toString()));
        JSONObject payload = new JSONObject().put("alert", data.get("message").getAsString()).put("custom", custom.toString());
        Intent intent = new Intent().putExtra("json_payload", payload.toString()).putExtra("timestamp", System.currentTimeMillis() / 1000L);
        Method entry = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        entry.setAccessible(true);
        entry.invoke(Robolectric.setupService(NotificationReceiverService.class), intent);
    }

    private String get(String path, int as) {
        return call("GET", path, as, null);
    }

    private void post(String path, int as, String json) {
        call("POST", path, as, json);
    }

    private String call(String method, String path, int as, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Token " + server.state.users.get(as).auth_token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream o = c.getOutputStream()) { o.write(json.getBytes(StandardCharsets.UTF_8)); }
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
