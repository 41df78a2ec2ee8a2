/*
 * Exercises the home feed and post screens under Robolectric against the test server. User 2 is
 * signed in by writing a stored user and routing from Splash to Home. Tests change server.state
 * deals, users, reviews and page sizes before the screens load. Results are read three ways: the
 * adapter's private items list by reflection, rows bound off screen through the adapter, and rows
 * actually laid out after frames() or looper idling. open() follows the next started intent to a
 * named screen and builds it, pausing and stopping the Home controller kept in the home field;
 * refresh() calls SwipeRefreshLayout's stored listener directly.
 */
package com.sysaro.flippy.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysaro.flippy.app.adapter.base.BaseAdapter;
import com.sysaro.flippy.app.core.community.Home;
import com.sysaro.flippy.app.onboard.Splash;
import com.sysaro.flippy.app.persistence.DealsFeed;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.api.DealCall;
import com.sysaro.flippy.app.util.Flippy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.State;
import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Home feed and posts (J09-J17, J23, J24), run from Splash with Ama (user 2, campus KNUST) signed in. */
public class FeedJobsTest extends JobTestBase {
    /**
     * The current Home controller, set by home(); open() pauses, stops and clears it, so a test
     * that returns to the feed must keep its own reference first, as j13 does.
     */
    private ActivityController<Home> home;

    /** Splash with a stored user that has a campus routes to Home, which is then brought up. */
    private static DataOperation signIn(State.User u) {
        // Writes the user's fields into the app's local store so Splash finds a signed-in user;
        // the community id is stored as a string, and the returned DataOperation lets a caller
        // seed more local data before the screens open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted at install on a device
        DataOperation dop = new DataOperation(RuntimeEnvironment.getApplication());
        dop.saveUser(String.valueOf(u.id), u.auth_token, u.email, u.first_name, u.last_name, u.avatar, u.avatar_thumb,
                u.gender, u.date_of_birth, String.valueOf(u.community));
        return dop;
    }

    private Home home() {
        // Always signs in user 2, then checks that Splash routed to Home before building Home
        // itself.
        signIn(server.state.users.get(2));
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(".core.community.Home", name(nextStarted()));
        home = Robolectric.buildActivity(Home.class).setup();
        return home.get();
    }

    private RecyclerView feed() {
        RecyclerView list = home().findViewById(R.id.recyclerView);
        // Twelve items is the loaded first page: nine posts plus the friends, services and lesson
        // cards, as the label says.
        waitUntil("feed: 9 deals, friends, services, lesson", () -> items(list).size() == 12);
        return list;
    }

    /** The screen the app started last with this short class name, brought up as Android would (Home goes to the background). */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(String shortName) throws Exception {
        // Skips started intents with no component or another short name, such as share or market
        // intents; Home, if still current, is paused and stopped, and the screen's class comes
        // from the intent's component so it is built from the intent the app sent.
        Intent i = nextStarted();
        while (i != null && (i.getComponent() == null || !name(i).equals(shortName))) i = nextStarted();
        assertNotNull(shortName + " not started", i);
        if (home != null) home.pause().stop();
        home = null;
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> items(RecyclerView rv) {
        try {
            // Reads BaseAdapter's private items field; the list returned is the adapter's own
            // object, so a reference kept by a test sees later changes to it, and a list with no
            // adapter yields an empty list.
            Field f = BaseAdapter.class.getDeclaredField("items");
            f.setAccessible(true);
            return rv.getAdapter() == null ? java.util.Collections.emptyList() : (List<Object>) f.get(rv.getAdapter());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static int pos(RecyclerView rv, String id) {
        // Returns the index of the DealsFeed whose feed_id matches, skipping card items; -1 means
        // the post is not listed, which tests assert when a post must be gone.
        List<Object> l = items(rv);
        for (int i = 0; i < l.size(); i++)
            if (l.get(i) instanceof DealsFeed && ((DealsFeed) l.get(i)).feed_id.equals(id)) return i;
        return -1;
    }

    /** A row as the list shows it: the adapter's holder for that position, bound. */
    private static View row(RecyclerView rv, int pos) {
        // Creates a fresh holder and binds it, so the row reflects the adapter's data at any
        // position whether or not it is on screen; clicks reach whatever listeners binding set.
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    /** The first row laid out on screen, top down, that shows this text. */
    private static View shown(RecyclerView rv, String text) {
        // Runs frames first so children match the adapter's latest data; unlike row(), only
        // laid-out children are searched.
        frames();
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    /** Each post laid out on screen shows its own title. */
    private static void assertRowsShowTheirPosts(RecyclerView rv) {
        // Maps each laid-out child back to its adapter position and checks its post's title is
        // among its texts, which catches a child still showing an old binding after items shift.
        frames();
        for (int i = 0; i < rv.getChildCount(); i++) {
            Object item = items(rv).get(rv.getChildAdapterPosition(rv.getChildAt(i)));
            if (item instanceof DealsFeed) assertTrue(texts(rv.getChildAt(i)).contains(((DealsFeed) item).title));
        }
    }

    /** The visible texts of a view tree, " | "-separated. */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // An invisible or gone view adds nothing, nor do its children; a layout showing text views
        // "A" and "B" gives "A | B | ".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The user flings the list to this row; it settles and stops. */
    private static void scrollTo(RecyclerView rv, int position) {
        rv.smoothScrollToPosition(position);
        // Thirty 100 ms steps advance the main looper three seconds, so the smooth scroll finishes
        // and scroll listeners fire.
        for (int i = 0; i < 30; i++) shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    static void refresh(View swipeRefreshLayout) throws Exception {
        // mListener is SwipeRefreshLayout's private refresh listener; calling its onRefresh runs
        // the screen's reload without a drag, and throws NullPointerException if none was set.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipeRefreshLayout)).onRefresh();
    }

    /** Serves an image at /media/ as the backend serves uploads; returns its URL. */
    private String serveImage(String name) throws Exception {
        // An 8x8 image encoded as PNG goes into the server's media map under the given name;
        // State.Media's constructor is reached by reflection because the test cannot call it
        // directly.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        Constructor<?> c = Class.forName("backend.State$Media").getDeclaredConstructor(String.class, byte[].class);
        c.setAccessible(true);
        server.state.media.put(name, (State.Media) c.newInstance("image/png", png.toByteArray()));
        return server.baseUrl().replace("/api/", "/media/") + name;
    }

    private static MaterialDialog latestMaterialDialog() {
        // Idles the main looper so a dialog posted by a click is shown; the cast fails if the
        // latest dialog is of another type.
        idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void j09BrowseFeed() throws Exception {
        // Post 900, saved locally before Home opens, stands for a feed stored by an earlier
        // session.
        JsonObject old = new JsonParser().parse("{'id':900,'type_of_post':'deal','title':'Last week','new_price':'GHS 0.00','author':{'rating':'0.0'}}")
                .getAsJsonObject(); // a deal stored by an earlier session
        signIn(server.state.users.get(2)).saveDeals(new DealCall(RuntimeEnvironment.getApplication()).getDeal(old));
        server.state.deals.get(109).type_of_post = "poll";
        RecyclerView list;
        // While this block holds the server state's lock the server does not answer, per the
        // inline comment, so the stored post can be seen at index 0 before fresh data replaces it.
        synchronized (server.state) { // the server answers once the stored deals are on screen
            list = home().findViewById(R.id.recyclerView);
            assertEquals(0, pos(list, "900"));
        }
        waitUntil("feed: 9 deals, friends, services, lesson", () -> items(list).size() == 12);
        List<Object> items = items(list);
        // After loading, the old post is gone and the local store holds exactly the nine fetched
        // deals.
        assertEquals(-1, pos(list, "900"));
        assertEquals(9, new DataOperation(list.getContext()).getDeals().size());
        assertTrue(items.stream().anyMatch(o -> o instanceof com.sysaro.flippy.app.item.FriendList));
        assertTrue(items.stream().anyMatch(o -> o instanceof com.sysaro.flippy.app.item.DealList));
        // The lesson card is the upload_prompt string itself in the items list, present because
        // user 2 has no avatar.
        assertTrue(items.contains(list.getContext().getString(R.string.upload_prompt))); // Ama has no avatar
        // Each expected string is the row's visible texts joined by " | ", so these checks also
        // fix the order of fields in each card type.
        assertTrue(texts(row(list, pos(list, "102"))).contains("Jollof Combo 20% Off | Offered by: Campus Bites | GHS 25.00 | GHS 20.00 | 20%"));
        assertTrue(texts(row(list, pos(list, "104"))).contains("Freshers Night | Event time : 7pm | Hosted by: Campus Bites"));
        assertTrue(texts(row(list, pos(list, "106"))).startsWith("Laundry Pick-up | Book | 6 Likes"));
        assertTrue(texts(row(list, pos(list, "108"))).contains("Exam Timetable Out | The second semester"));
        assertTrue(texts(row(list, pos(list, "109"))).contains("Library Opens 24 Hours"));
        String lesson = list.getContext().getString(R.string.upload_prompt);
        // The lesson row is scrolled into view and its done button tapped; the card then leaves
        // the same items list while post 108 stays first, and the EditProfile start carries isNew
        // true.
        scrollTo(list, items.indexOf(lesson));
        shown(list, lesson).findViewById(R.id.buttonDone).performClick();
        idle();
        assertFalse(items.contains(lesson));
        assertEquals(0, pos(list, "108")); // the posts stay
        assertEquals(9, items.stream().filter(o -> o instanceof DealsFeed).count());
        Intent edit = nextStarted();
        while (edit != null && (edit.getComponent() == null || !name(edit).equals(".core.profile.EditProfile"))) edit = nextStarted();
        assertTrue(edit.getBooleanExtra("isNew", false));
        // Scrolling away and back to the top post makes the app count a view, seen as a rise in
        // the server's num_of_views.
        int views = server.state.deals.get(108).num_of_views;
        scrollTo(list, 1);
        scrollTo(list, 0);
        waitUntil("top deal view counted", () -> server.state.deals.get(108).num_of_views > views);

        // A title changed on the server must show after a pull to refresh.
        server.state.deals.get(108).title = "Exam Timetable Changed";
        refresh(home.get().findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil("refreshed", () -> pos(list, "108") >= 0 && texts(row(list, pos(list, "108"))).contains("Exam Timetable Changed"));
    }

    @Test
    public void j09InviteCardAndNextPage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("count", 1).commit(); // this start makes it 2: an invite check instead of the lesson
        // A page size of 6, with posts 101 to 105 made into services, splits the feed's posts over
        // two pages.
        server.state.settings.addProperty("page_size", 6);
        for (int id = 101; id <= 105; id++) server.state.deals.get(id).type_of_post = "service"; // 7 services: two pages
        RecyclerView list = home().findViewById(R.id.recyclerView);
        // Nine items is the first page plus cards, with the invite card first and the stored count
        // reset to 0.
        waitUntil("first page and cards", () -> items(list).size() == 9);
        assertTrue(texts(row(list, 0)).startsWith("Invite your friends | Invite friends to Flippy Campus"));
        assertEquals(0, prefs.getInt("count", -1));
        assertEquals(-1, pos(list, "105"));
        // Scrolling to row 6 passes the row that asks for the next page; the three items added
        // after the first nine are posts 105 to 107 of the feed.
        scrollTo(list, 6); // past the trigger row, the fifth from the end
        waitUntil("second page", () -> items(list).size() == 12);
        assertEquals("105", ((DealsFeed) items(list).get(9)).feed_id); // the feed's posts, not the services' page 2
        assertEquals("107", ((DealsFeed) items(list).get(11)).feed_id);
    }

    @Test
    public void j09FollowFromFriendsCardThenSwipeAlong() {
        for (int id = 60; id < 66; id++) { // six more students on the campus: a strip wider than the screen
            State.User u = new State.User();
            u.id = id; u.community = 1; u.first_name = "Student"; u.last_name = String.valueOf(id);
            server.state.users.put(id, u);
        }
        RecyclerView list = feed();
        // Scrolls the feed to the friends card, then takes the horizontal strip inside its
        // laid-out row.
        scrollTo(list, items(list).indexOf(items(list).stream().filter(o -> o instanceof com.sysaro.flippy.app.item.FriendList).findFirst().get()));
        RecyclerView strip = shown(list, list.getContext().getString(R.string.friends_inline_title)).findViewById(R.id.recyclerView);
        View first = strip.getChildAt(0);
        String followed = ((TextView) first.findViewById(R.id.textViewName)).getText().toString();
        first.findViewById(R.id.imageViewFollow).performClick();
        // User 2's following list grows to two once the follow is stored on the server.
        waitUntil("followed", () -> server.state.users.get(2).following.size() == 2);
        // Eight swipes of a third of the strip's width move past the followed card, so the cards
        // on screen are recycled views that must each show an unfollowed member, with follow shown
        // and message hidden.
        for (int i = 0; i < 8; i++) {
            strip.scrollBy(strip.getWidth() / 3, 0);
            frames();
        }
        for (int i = 0; i < strip.getChildCount(); i++) { // the friends on screen are not followed yet
            View card = strip.getChildAt(i);
            assertNotEquals(followed, ((TextView) card.findViewById(R.id.textViewName)).getText().toString());
            assertEquals(View.VISIBLE, card.findViewById(R.id.imageViewFollow).getVisibility());
            assertEquals(View.GONE, card.findViewById(R.id.imageViewMessage).getVisibility());
        }
    }

    @Test
    public void j10HomeSync() {
        // A note for user 2 should light the notification badge, and a push player id saved in the
        // OneSignal preferences should reach the server's record for user 2.
        State.Note n = new State.Note();
        n.user = 2; n.actor = 1; n.type = "DEAL"; n.message = "New deal";
        server.state.notes.add(n);
        RuntimeEnvironment.getApplication().getSharedPreferences("OneSignal", 0).edit().putString("GT_PLAYER_ID", "player-42").commit();
        Home h = home();
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(h);
        // Sync counts as done when the hall preference exists and the server holds user 2's app
        // version and player id.
        waitUntil("synced", () -> p.contains("hall") && !server.state.users.get(2).app_version.isEmpty()
                && server.state.users.get(2).player_id.equals("player-42"));
        // Profile fields from the server land in default preferences, the community name in the
        // stored user and the invite count in Flippy.INVITE_COUNT.
        assertFalse(p.getBoolean("IS_VERIFIED", true));
        assertEquals("+233200000002", p.getString("number", ""));
        assertEquals("Unity Hall", p.getString("hall", ""));
        assertEquals("300", p.getString("level", ""));
        assertEquals("Computer Engineering", p.getString("department", ""));
        assertEquals("KNUST", new DataOperation(h).getUser().community_name);
        assertEquals(5, Flippy.INVITE_COUNT);
        BottomNavigation nav = h.findViewById(R.id.BottomNavigation);
        assertTrue(nav.getBadgeProvider().hasBadge(R.id.ic_notification));
        assertTrue(nav.getBadgeProvider().hasBadge(R.id.ic_more));
    }

    @Test
    public void j11RatePromptOnCountedStartOnce() {
        // A stored start count of 10 makes this start show the rating dialog, titled with the
        // user's first name.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("count", 10).commit();
        home();
        MaterialDialog d = latestMaterialDialog();
        assertEquals("Hey Ama", d.getTitleView().getText().toString());
        d.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(d.getContext()).getBoolean("isRated", false));
        // Accepting sets isRated and starts a market intent for the app's package; other started
        // intents are skipped.
        Intent i = nextStarted();
        while (i != null && !"market".equals(i.getScheme())) i = nextStarted();
        assertEquals("market://details?id=com.sysaro.flippy.app", i.getDataString());
        // A further Home start must show no new dialog, so the latest dialog is still the one
        // accepted above.
        Robolectric.buildActivity(Home.class).setup(); // the next start
        assertSame(d, latestMaterialDialog());
    }

    @Test
    public void j12ImageVideoLink() throws Exception {
        String image = serveImage("jollof.png");
        // Post 102 gets a served image, 104 a video URL, and 109 becomes a poll whose page URL
        // uses the {host} placeholder.
        server.state.deals.get(102).images.add(image);
        server.state.deals.get(104).video_url = "http://127.0.0.1/media/night.mp4";
        server.state.deals.get(109).type_of_post = "poll";
        server.state.deals.get(109).webview_url = "{host}/library/";
        RecyclerView list = feed();
        // The video icon opens VideoPlayer with the post title in its action bar and the URL in
        // the path extra.
        row(list, pos(list, "104")).findViewById(R.id.imageViewVideoIcon).performClick();
        Activity video = open(".core.video.VideoPlayer");
        assertEquals("Freshers Night", ((AppCompatActivity) video).getSupportActionBar().getTitle());
        assertEquals("http://127.0.0.1/media/night.mp4", video.getIntent().getStringExtra("path"));
        // {host} is replaced by the server's host, so the web view loads the base URL with /api/
        // swapped for /library/.
        row(list, pos(list, "109")).performClick();
        Activity web = open(".mics.ShowWebView");
        assertEquals(server.baseUrl().replace("/api/", "/library/"),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Library Opens 24 Hours", ((AppCompatActivity) web).getSupportActionBar().getTitle());
        row(list, pos(list, "102")).findViewById(R.id.imageView).performClick();
        Activity preview = open(".mics.ImagePreview");
        // The preview hides its progress bar once the image has loaded; the zoomable view then
        // holds a drawable.
        waitUntil("image shown", () -> preview.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.zoomableImageView)).getDrawable());
    }

    @Test
    public void j12PostImagesShownWhileScrolling() throws Exception {
        String image = serveImage("poster.png");
        // Seven posts become polls so the pictured rows are of one type; posts 103, 104, 105 and
        // 109 get the image.
        for (int id : new int[]{101, 102, 103, 104, 105, 108, 109}) server.state.deals.get(id).type_of_post = "poll";
        List<String> pictured = java.util.Arrays.asList("103", "104", "105", "109"); // the older posts
        for (String id : pictured) server.state.deals.get(Integer.parseInt(id)).images.add(image);
        RecyclerView list = feed();
        scrollTo(list, pos(list, "105"));
        // Only laid-out rows are counted; seen above zero proves at least one pictured post was on
        // screen, so the visibility check actually ran.
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = items(list).get(list.getChildAdapterPosition(list.getChildAt(i)));
            if (item instanceof DealsFeed && pictured.contains(((DealsFeed) item).feed_id)) {
                assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.imageViewImage).getVisibility());
                seen++;
            }
        }
        assertTrue(seen > 0);
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall phone: the posts below the invite card are on screen
    public void j13LikeOnce() throws Exception {
        // Count 1 makes this start show the invite card; posts 106 and 107 become deals so no
        // services card appears.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("count", 1).commit(); // an invite check
        server.state.deals.get(106).type_of_post = server.state.deals.get(107).type_of_post = "deal"; // no services card
        RecyclerView list;
        // The observer holds the server once the first page with post 107 reaches the adapter, so
        // the invite card arrives only after the posts are drawn; the null check takes the hold
        // only once.
        CountDownLatch[] network = new CountDownLatch[1];
        synchronized (server.state) {
            list = home().findViewById(R.id.recyclerView);
            list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (network[0] == null && pos(list, "107") >= 0) network[0] = holdServer();
                }
            });
        }
        waitUntil("first page", () -> network[0] != null);
        frames(); // the posts are drawn before the invite card arrives
        // Releasing the hold lets the invite card go in at the top, shifting every post down one
        // place; the laid-out rows must still show their own posts.
        network[0].countDown();
        waitUntil("invite card on top", () -> items(list).get(0) instanceof com.sysaro.flippy.app.item.Announcement);
        assertRowsShowTheirPosts(list);
        DealsFeed below = (DealsFeed) items(list).get(2);
        // The post at index 2 is liked through its laid-out view; once the server lists user 2 as
        // a liker, that position shows one more like and its like control is disabled.
        int id = Integer.parseInt(below.feed_id), likes = server.state.deals.get(id).num_of_likes;
        View card = list.getLayoutManager().findViewByPosition(2);
        card.findViewById(R.id.linearLayoutLikes).performClick();
        waitUntil("like stored", () -> server.state.deals.get(id).likers.contains(2));
        frames();
        card = list.getLayoutManager().findViewByPosition(2);
        assertTrue(texts(card).contains(below.title) && texts(card).contains((likes + 1) + " Likes"));
        assertFalse(card.findViewById(R.id.linearLayoutLikes).isEnabled());
        assertEquals(likes + 1, server.state.deals.get(id).num_of_likes);

        // open() clears home, so the controller is kept to bring the feed back after Invite, where
        // the invite card must be gone.
        ActivityController<Home> feedScreen = home;
        list.getLayoutManager().findViewByPosition(0).performClick(); // the invite card opens Invite
        assertNotNull(open(".core.profile.Invite"));
        feedScreen.restart().start().resume(); // back on the feed, the card is gone
        assertFalse(items(list).get(0) instanceof com.sysaro.flippy.app.item.Announcement);
        assertRowsShowTheirPosts(list);
    }

    @Test
    public void j14OpenPostAndPagedReviews() throws Exception {
        RecyclerView list = feed();
        // One review per page: the post and first review load first, and the second review comes
        // after the list settles at its end.
        server.state.settings.addProperty("page_size", 1);
        row(list, pos(list, "102")).performClick();
        Activity post = open(".core.deals.DealComment");
        RecyclerView rv = post.findViewById(R.id.recyclerView);
        waitUntil("post and first review", () -> items(rv).size() == 2);
        assertTrue(texts(row(rv, 0)).contains("Jollof Combo 20% Off"));
        assertTrue(texts(row(rv, 1)).contains("Anonymous | Portion could be bigger."));
        scrollTo(rv, 1);
        // The list may fit the screen, so end the gesture as the user's fling would.
        java.lang.reflect.Method settle = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        settle.setAccessible(true);
        settle.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("second page", () -> items(rv).size() == 3);
        assertTrue(texts(row(rv, 2)).contains("You | Best jollof on campus!"));
    }

    @Test
    public void j15CommentFromCardAndPost() throws Exception {
        RecyclerView list = feed();
        int p = pos(list, "102");
        // The card's comments control opens a dialog naming the post; a comment sent there is
        // stored under user 2's full name and raises the card's count to 3.
        row(list, p).findViewById(R.id.linearLayoutComments).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("Commenting on: Jollof Combo 20% Off"));
        ((TextView) d.findViewById(R.id.editTextComment)).setText("Tasty!");
        d.findViewById(R.id.buttonComment).performClick();
        waitUntil("review stored", () -> server.state.reviews.stream().anyMatch(r -> r.comment.equals("Tasty!") && r.username.equals("Owusu Ama")));
        assertTrue(texts(row(list, p)).contains("3 Comments"));

        row(list, p).performClick();
        Activity post = open(".core.deals.DealComment");
        RecyclerView rv = post.findViewById(R.id.recyclerView);
        waitUntil("post", () -> items(rv).size() == 4);
        ((TextView) post.findViewById(R.id.editTextComment)).setText("Secret");
        ((CheckBox) post.findViewById(R.id.checkBoxHideName)).setChecked(true);
        // With hide name checked, the new comment shows at once as Anonymous at index 1 under the
        // post, the count becomes 4, and the server stores it with the username Anonymous.
        post.findViewById(R.id.imageButtonAddComment).performClick();
        assertTrue(texts(row(rv, 1)).startsWith("Anonymous | Secret | now"));
        assertTrue(texts(row(rv, 0)).contains("4 Comments"));
        waitUntil("hidden review stored", () -> server.state.reviews.stream().anyMatch(r -> r.comment.equals("Secret") && r.username.equals("Anonymous")));
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall phone: the whole discussion is on screen
    public void j16DeleteOwnComment() throws Exception {
        server.state.reviews.stream().filter(r -> r.id == 202).findFirst().get().username = "Kwame Boateng"; // signed, not hidden
        RecyclerView list = feed();
        row(list, pos(list, "102")).performClick();
        Activity post = open(".core.deals.DealComment");
        RecyclerView rv = post.findViewById(R.id.recyclerView);
        waitUntil("post", () -> items(rv).size() == 3);
        // Another member's signed review has no delete control but offers a chat, which opens
        // ChatDetail for member 3.
        View kwame = shown(rv, "Portion could be bigger.");
        assertEquals(View.GONE, kwame.findViewById(R.id.textViewDelete).getVisibility());
        assertEquals(View.VISIBLE, kwame.findViewById(R.id.imageViewMessage).getVisibility()); // a chat with him is offered
        kwame.findViewById(R.id.imageViewMessage).performClick();
        Intent chat = nextStarted();
        while (chat != null && (chat.getComponent() == null || !name(chat).equals(".core.chat.ChatDetail"))) chat = nextStarted();
        assertEquals("3", chat.getStringExtra("memberId"));
        ((TextView) post.findViewById(R.id.editTextComment)).setText("Still the best");
        post.findViewById(R.id.imageButtonAddComment).performClick(); // the new comment goes in at the top
        // User 2's own earlier review shows delete; deleting removes review 201 on the server and
        // leaves the post, review 202 and the new comment, with the post's count at 2.
        View own = shown(rv, "Best jollof on campus!");
        assertEquals(View.VISIBLE, own.findViewById(R.id.textViewDelete).getVisibility());
        own.findViewById(R.id.textViewDelete).performClick();
        waitUntil("review deleted", () -> server.state.reviews.stream().noneMatch(r -> r.id == 201));
        assertTrue(server.state.reviews.stream().anyMatch(r -> r.id == 202));
        assertEquals(3, items(rv).size());
        assertTrue(texts(shown(rv, "Jollof Combo 20% Off")).contains("2 Comments"));
        shown(rv, "Portion could be bigger.");
    }

    @Test
    public void j17ShareFacebookAndWhatsApp() {
        RecyclerView list = feed();
        int p = pos(list, "102");
        row(list, p).findViewById(R.id.imageViewShare).performClick();
        MaterialDialog shareTo = latestMaterialDialog();
        assertEquals("Share To", shareTo.getTitleView().getText().toString());
        shareTo.getRecyclerView().getChildAt(1).performClick(); // WhatsApp
        Intent i = nextStarted();
        while (i != null && !Intent.ACTION_SEND.equals(i.getAction())) i = nextStarted();
        assertEquals("com.whatsapp", i.getPackage());
        // The share text is the title, a blank line, the discount, a blank line and the deal's
        // link, in that order.
        assertEquals("Jollof Combo 20% Off \n\n20%\n\nhttps://www.deals.example/deals/102/", i.getStringExtra(Intent.EXTRA_TEXT));

        row(list, p).findViewById(R.id.imageViewShare).performClick();
        latestMaterialDialog().getRecyclerView().getChildAt(0).performClick(); // Facebook
        // The first option starts the activity matched below by name; its extras must carry the
        // deal link and the hashtag.
        i = nextStarted();
        while (i != null && !name(i).endsWith("FacebookActivity")) i = nextStarted();
        String args = i.getExtras().toString();
        assertTrue(args, args.contains("link=https://www.deals.example/deals/102/") && args.contains("hashtag=#FlippyDeals"));
    }

    @Test
    public void j23DealListsFromMore() throws Exception {
        // Page size 8 over nine deals gives two pages.
        server.state.settings.addProperty("page_size", 8);
        home();
        ((ViewPager) home.get().findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        home.get().findViewById(R.id.relativeTopDeals).performClick();
        Activity deals = open(".core.deals.Deals");
        RecyclerView rv = deals.findViewById(R.id.recyclerView);
        waitUntil("top deals, first page", () -> items(rv).size() == 8);
        assertEquals("Top Deals", ((TextView) deals.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("104", ((DealsFeed) items(rv).get(0)).feed_id);
        scrollTo(rv, 6); // past the trigger row, the fifth from the end
        waitUntil("top deals, second page", () -> items(rv).size() == 9);
        // A refresh drops back to the first eight with 104 first, and scrolling past the trigger
        // row loads the second page again, so paging restarts after a refresh.
        refresh(deals.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil("top deals afresh", () -> items(rv).size() == 8 && "104".equals(((DealsFeed) items(rv).get(0)).feed_id));
        scrollTo(rv, 6);
        waitUntil("second page again", () -> items(rv).size() == 9);
    }

    @Test
    public void j24CampusServices() throws Exception {
        // Post 107 now needs a verified user, which user 2 is not, so opening it later shows the
        // purchase dialog.
        server.state.deals.get(107).require_verified_users = true;
        RecyclerView list = feed();
        View card = row(list, items(list).indexOf(items(list).stream()
                .filter(o -> o instanceof com.sysaro.flippy.app.item.DealList).findFirst().get()));
        ViewPager pager = card.findViewById(R.id.viewPager);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick(); // Laundry Pick-up page
        assertEquals(server.baseUrl().replace("/api/", "/pay/card/"), open(".mics.ShowWebView").getIntent().getStringExtra("url"));
        server.state.settings.addProperty("page_size", 1);
        card.findViewById(R.id.textViewMore).performClick();
        Activity services = open(".core.deals.DealServices");
        RecyclerView rv = services.findViewById(R.id.recyclerView);
        waitUntil("first page of services", () -> !items(rv).isEmpty());
        frames();
        swipeUp(rv); // the one row fits the screen; the swipe still asks for more
        waitUntil("services", () -> items(rv).size() == 2);
        // A like on the second service and a comment on the first are stored on the server and
        // shown in the rows.
        row(rv, 1).findViewById(R.id.linearLayoutLikes).performClick();
        waitUntil("liked", () -> server.state.deals.get(107).likers.contains(2));
        idle();
        assertFalse(row(rv, 1).findViewById(R.id.linearLayoutLikes).isEnabled());
        row(rv, 0).findViewById(R.id.linearLayoutComments).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.editTextComment)).setText("Quick and clean");
        d.findViewById(R.id.buttonComment).performClick();
        waitUntil("review", () -> server.state.reviews.stream().anyMatch(r -> r.deal == 106 && r.comment.equals("Quick and clean")));
        assertTrue(texts(row(rv, 0)).contains("1 Comment"));
        row(rv, 1).performClick(); // Free CV Review needs a verified student
        assertEquals("Flippy Campus Purchase", latestMaterialDialog().getTitleView().getText().toString());
        // The first service's action button opens a web view titled with that service.
        row(rv, 0).findViewById(R.id.buttonAction).performClick();
        Activity web = open(".mics.ShowWebView");
        assertEquals("Laundry Pick-up", ((AppCompatActivity) web).getSupportActionBar().getTitle());
        // After a refresh the list holds one page again, and a swipe loads the second.
        refresh(services.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil("services afresh", () -> items(rv).size() == 1);
        frames();
        swipeUp(rv);
        waitUntil("second page again", () -> items(rv).size() == 2);
    }

    // ------------------------------------------------------------------ checks and error paths

    @Test
    public void checkMissingImage() {
        // gone.png is not in the server's media map, so loading fails; the preview then shows a
        // toast and finishes.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.sysaro.flippy.app.mics.ImagePreview.class)
                .putExtra("avatar", server.baseUrl().replace("/api/", "/media/") + "gone.png");
        Activity preview = Robolectric.buildActivity(com.sysaro.flippy.app.mics.ImagePreview.class, i).setup().get();
        waitUntil("closed", preview::isFinishing);
        assertEquals("Failed to load image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUnknownDealCloses() {
        signIn(server.state.users.get(2));
        // Deal 999 does not exist on the server, so the screen shows the not-found toast and
        // closes.
        Activity post = Robolectric.buildActivity(com.sysaro.flippy.app.core.deals.DealComment.class,
                new Intent().putExtra("id", "999")).setup().get();
        waitUntil("closed", post::isFinishing);
        assertEquals("Not found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkCommentBeforeThePostArrives() {
        signIn(server.state.users.get(2));
        CountDownLatch network = holdServer(); // a slow network: neither the post nor its comments are here yet
        Activity post = Robolectric.buildActivity(com.sysaro.flippy.app.core.deals.DealComment.class,
                new Intent().putExtra("id", "102")).setup().get();
        ((TextView) post.findViewById(R.id.editTextComment)).setText("First!");
        // The comment is sent while the server is held; after release it must sit at index 1,
        // under the post that arrived later.
        post.findViewById(R.id.imageButtonAddComment).performClick();
        network.countDown();
        RecyclerView rv = post.findViewById(R.id.recyclerView);
        waitUntil("review stored", () -> server.state.reviews.stream().anyMatch(r -> r.comment.equals("First!")));
        waitUntil("the post on top", () -> !items(rv).isEmpty() && items(rv).get(0) instanceof DealsFeed);
        assertTrue(texts(row(rv, 1)).contains("First!"));
    }

    @Test
    public void checkEmptyComments() throws Exception {
        RecyclerView list = feed();
        int p = pos(list, "102");
        row(list, p).findViewById(R.id.linearLayoutComments).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView box = d.findViewById(R.id.editTextComment);
        // The send button starts disabled; after text is typed and cleared it is clicked anyway
        // and answers with a toast, while the post screen's own send sets an error on its field.
        assertFalse(d.findViewById(R.id.buttonComment).isEnabled());
        box.setText("x");
        box.setText("");
        d.findViewById(R.id.buttonComment).performClick();
        assertEquals("Enter comment first", ShadowToast.getTextOfLatestToast());
        d.dismiss();
        row(list, p).performClick();
        Activity post = open(".core.deals.DealComment");
        post.findViewById(R.id.imageButtonAddComment).performClick();
        assertEquals("Say something first", ((TextView) post.findViewById(R.id.editTextComment)).getError().toString());
        // Neither attempt stored a review, so post 102 keeps its two.
        assertEquals(2, server.state.reviews.stream().filter(r -> r.deal == 102).count());
    }

    @Test
    public void checkWhatsAppMissing() {
        RecyclerView list = feed();
        // With checkActivities on, Robolectric throws when no activity can handle a started
        // intent, which the app reports as a sharing failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(list, pos(list, "102")).findViewById(R.id.imageViewShare).performClick();
        latestMaterialDialog().getRecyclerView().getChildAt(1).performClick();
        assertEquals("Sharing Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkEmptyDealList() throws Exception {
        home();
        ((ViewPager) home.get().findViewById(R.id.viewPager)).setCurrentItem(3);
        idle();
        // User 2 has no claimed deals, so the list screen shows its empty text.
        home.get().findViewById(R.id.relativeClaimedDeals).performClick();
        Activity deals = open(".core.deals.Deals");
        TextView empty = deals.findViewById(R.id.textView);
        waitUntil("empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No result available now", empty.getText().toString());
    }
}
