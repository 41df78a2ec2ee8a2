/*
 * Drives the app's social screens through Robolectric against a backend server whose state each
 * test seeds and then inspects. A test signs in a seeded user, opens an activity with extras,
 * waits for lists to fill, taps rows or buttons, and then checks both the views and the server's
 * state. Static helpers lay out a RecyclerView so its rows exist, read texts by view id, find a
 * fragment by type, and pick out or run a started service. Paging is exercised by setting the
 * server's page_size and swiping, with the adapter count checked after each step.
 */
package com.sysaro.flippy.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sysaro.flippy.app.core.profile.CampusFriends;
import com.sysaro.flippy.app.core.profile.FindFriends;
import com.sysaro.flippy.app.core.profile.Groups;
import com.sysaro.flippy.app.core.profile.Invite;
import com.sysaro.flippy.app.core.profile.MemberDetail;
import com.sysaro.flippy.app.core.search.Search;
import com.sysaro.flippy.app.fragment.friends.FragmentSearchFriends;
import com.sysaro.flippy.app.fragment.friends.FragmentSuggestedFriends;
import com.sysaro.flippy.app.fragment.search.FragmentSearchBuddies;
import com.sysaro.flippy.app.fragment.search.FragmentSearchDeals;
import com.sysaro.flippy.app.fragment.search.FragmentSearchGroups;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.SubscriptionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import backend.BackendServer;
import backend.State;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Members, friends, invites, groups and search: J33-J37, J43, J44. */
public class SocialJobsTest extends JobTestBase {

    /**
     * Uses this test's server; the static overload takes the server as a parameter so it can be
     * called without an instance.
     */
    private DataOperation login() {
        return login(server);
    }

    /** Stores seeded user 2 (Ama, KNUST) as the signed-in user, with no chats left from another test. */
    static DataOperation login(BackendServer server) {
        // Every test here acts as the user under key 2, so later checks such as
        // following.contains(4) and subscribers.contains(2) refer to this same id.
        State.User u = server.state.users.get(2);
        DataOperation op = new DataOperation(RuntimeEnvironment.getApplication());
        op.deleteUsers(); // the app's database helper outlives a test
        // Chat buddies and the messages stored under "3" are cleared too, so a chat left by an
        // earlier test cannot show in this one.
        op.deleteChatBuddies();
        op.deleteMessages("3");
        // saveUser takes only Strings, so the numeric id and community are converted; the last
        // argument is read back later as the community id.
        op.saveUser(String.valueOf(u.id), u.auth_token, u.email, u.first_name, u.last_name, u.avatar, u.avatar_thumb,
                u.gender, u.date_of_birth, String.valueOf(u.community));
        return op;
    }

    /**
     * Extras come in key, value pairs: even indices are keys and the next index holds the value.
     * An odd count throws ArrayIndexOutOfBoundsException at the last key.
     */
    private <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup() runs create, start, resume and visible in turn, so the returned activity is
        // already on screen with its views inflated.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The name extra is built from the server's own record, so it matches what the profile shows.
     */
    private MemberDetail member(int id) {
        return open(MemberDetail.class, "memberId", String.valueOf(id), "memberFullName", server.state.users.get(id).fullName());
    }

    /** The row view at a position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // Rows exist only after a measure and layout pass, so the list is sized to exactly 1080 by
        // 4000 pixels. For a position not laid out, findViewHolderForAdapterPosition returns null
        // and reading itemView throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of this view in the rows laid out on screen, top down. */
    static java.util.List<String> shown(RecyclerView list, int id) {
        // Only the child views attached to the list are read, not the whole adapter, so the result
        // can be shorter than count(list); frames() runs first so those children are current.
        frames();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    static int count(RecyclerView list) {
        // A list with no adapter yet counts as zero, so a waitUntil on the count keeps polling
        // instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Returns the first attached fragment of the given type. The activity must be a support
     * FragmentActivity, or the cast throws ClassCastException.
     */
    static <F extends Fragment> F fragment(Activity a, Class<F> type) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the next activity the app starts (some starts follow a local broadcast). */
    private Intent started() {
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable; the intent that ended the wait is the one returned.
        final Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The next start of this service the app asked for, or null. */
    static Intent startedService(Class<?> type) {
        // Started services are drained in order and those with no component or another class are
        // skipped, so each call consumes them and a skipped start is gone for later calls.
        for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (s.getComponent() != null && s.getComponent().getClassName().equals(type.getName())) return s;
        return null;
    }

    /** Runs a started IntentService as the host would on its worker thread. */
    static void runService(Intent intent) throws Exception {
        // create() runs only onCreate. onHandleIntent is protected, so it is reached through
        // reflection with setAccessible and invoked directly on the test thread with the same
        // intent; an exception it throws comes wrapped in InvocationTargetException.
        android.app.IntentService service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.IntentService.class), intent).create().get();
        java.lang.reflect.Method handle = android.app.IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    /**
     * The view under that id must be a TextView (Button and EditText both extend it), else
     * ClassCastException; a missing id gives NullPointerException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void j33MemberProfile() throws Exception {
        // Profile of user 1, with the avatar pointed at the server's /media/ path instead of
        // /api/. With five deals per page, loading the second page raises the count from 5 to 9.
        login();
        server.state.users.get(1).avatar = server.baseUrl().replace("/api/", "/media/vendor.png");
        server.state.settings.addProperty("page_size", 5);
        // Built through a controller rather than open() so the same activity can be paused and
        // resumed later.
        org.robolectric.android.controller.ActivityController<MemberDetail> screen = Robolectric.buildActivity(MemberDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), MemberDetail.class).putExtra("memberId", "1").putExtra("memberFullName", "Campus Bites")).setup();
        MemberDetail detail = screen.get();
        RecyclerView deals = detail.findViewById(R.id.recyclerView);
        waitUntil("campus and deals", () -> text(detail.getWindow().getDecorView(), R.id.textViewSchool).equals("KNUST") && count(deals) == 5);
        screen.pause().resume(); // a dialog came and went
        // The like count is the number before the first space, for example "7 likes" gives 7;
        // after the tap the first row must read 8.
        String likes = text(row(deals, 0), R.id.textViewNumberLikes);
        row(deals, 0).findViewById(R.id.linearLayoutLikes).performClick();
        // Any deal liked by user 2 on the server proves the request arrived, without naming a deal
        // id.
        waitUntil("liked", () -> server.state.deals.values().stream().anyMatch(d -> d.likers.contains(2)));
        assertEquals(Integer.parseInt(likes.split(" ")[0]) + 1, Integer.parseInt(text(row(deals, 0), R.id.textViewNumberLikes).split(" ")[0]));

        swipeUp(deals);
        waitUntil("the second page", () -> count(deals) == 9);
        // Pull to refresh must drop back to the first page of 5 rows, and a later swipe must load
        // page two again from there.
        FeedJobsTest.refresh(detail.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitUntil("the first page again", () -> count(deals) == 5);
        // A layout pass before the swipe so there are rows to scroll.
        row(deals, 0);
        swipeUp(deals);
        waitUntil("the second page again", () -> count(deals) == 9);
        assertEquals("40", text(detail.getWindow().getDecorView(), R.id.textViewPoints));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imageViewVerificationStatus).getVisibility());
        assertEquals("Follow", text(detail.getWindow().getDecorView(), R.id.buttonFollow));
        // Tapping the picture must start the preview with the avatar URL set at the top of this
        // test.
        detail.findViewById(R.id.imageViewProfilePic).performClick();
        Intent preview = nextStarted();
        assertEquals(".mics.ImagePreview", name(preview));
        assertEquals(server.state.users.get(1).avatar, preview.getStringExtra("avatar"));

        // Viewing one's own profile hides Follow and Message; INVISIBLE keeps their space in the
        // layout.
        MemberDetail own = member(2);
        waitUntil("own profile", () -> own.findViewById(R.id.buttonFollow).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, own.findViewById(R.id.buttonMessage).getVisibility());
    }

    @Test
    public void j34FollowAndUnfollowFromProfile() {
        // The label changes before the server answers: it is checked right after each click, and
        // only the server's list is waited on. The first label reads "Follow", later ones are
        // upper case.
        login();
        MemberDetail detail = member(4);
        Button follow = detail.findViewById(R.id.buttonFollow);
        waitUntil("profile", () -> text(detail.getWindow().getDecorView(), R.id.textViewSchool).equals("KNUST"));
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        assertEquals("FOLLOWING", follow.getText().toString());
        waitUntil("followed on the server", () -> server.state.users.get(2).following.contains(4));
        follow.performClick();
        assertEquals("FOLLOW", follow.getText().toString());
        waitUntil("unfollowed on the server", () -> !server.state.users.get(2).following.contains(4));
    }

    @Test
    public void j35FindFriendsSuggestedFollowAndSearch() {
        login();
        FindFriends screen = open(FindFriends.class);
        View suggested = fragment(screen, FragmentSuggestedFriends.class).getView();
        RecyclerView list = suggested.findViewById(R.id.recList);
        waitUntil("suggestions", () -> count(list) == 2); // KNUST members not yet followed: 1 and 4
        View first = row(list, 0);
        assertEquals("Campus Bites", text(first, R.id.textViewName)); // most points first
        first.findViewById(R.id.buttonFollow).performClick();
        waitUntil("followed", () -> server.state.users.get(2).following.contains(1));
        // A followed suggestion hides its button in the same row view right away.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.buttonFollow).getVisibility());

        View search = fragment(screen, FragmentSearchFriends.class).getView();
        EditText box = search.findViewById(R.id.editTextSearch);
        RecyclerView found = search.findViewById(R.id.recList);
        // The query is sent by the editor's search action, not by the text change alone.
        box.setText("Yaw");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("search result", () -> count(found) == 1);
        assertEquals("Yaw Darko", text(row(found, 0), R.id.textViewName));
        row(found, 0).performClick();
        assertEquals(".core.profile.MemberDetail", name(nextStarted()));
        // With one result per page, the query "o" matches two members across two pages; repeating
        // it checks that a new search starts again from page one and still pages on.
        server.state.settings.addProperty("page_size", 1);
        for (int i = 0; i < 2; i++) { // the same search twice: each time its results page on
            box.setText("o"); // Kwame Boateng and Yaw Darko
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitUntil("first page", () -> count(found) == 1);
            row(found, 0);
            swipeUp(found);
            waitUntil("second page", () -> count(found) == 2);
        }
    }

    @Test
    public void j36FriendsListAndCampusRanking() {
        login();
        java.util.concurrent.CountDownLatch network = holdServer(); // a slow network: the user swipes before the list comes
        CampusFriends friends = open(CampusFriends.class);
        RecyclerView list = friends.findViewById(R.id.recyclerView);
        // The list is laid out before the swipe, which is made while the first request is still
        // held back.
        frames();
        swipeUp(list);
        // Counting down the latch returned by holdServer lets the held requests through.
        network.countDown();
        waitUntil("friends", () -> count(list) == 1);
        // Waiting a full second after the list fills gives any reply to the early swipe time to
        // arrive; the count must still be 1, so that swipe must not have added rows.
        long later = System.currentTimeMillis() + 1000;
        waitUntil("every reply", () -> System.currentTimeMillis() > later);
        assertEquals(1, count(list));
        assertEquals("Kwame Boateng", text(row(list, 0), R.id.textViewName));

        for (int id = 60; id < 66; id++) { // six more students on the campus: two pages of five
            State.User u = new State.User();
            u.id = id; u.community = 1; u.first_name = "Student"; u.last_name = String.valueOf(id);
            server.state.users.put(id, u);
        }
        // Five per page: the ranking shows 5 rows, then 10 after the second page.
        server.state.settings.addProperty("page_size", 5);
        // IS_GROUP set to true switches CampusFriends to the campus ranking, titled "Campus Rank".
        Intent leader = new Intent(RuntimeEnvironment.getApplication(), CampusFriends.class).putExtra("IS_GROUP", true);
        CampusFriends rank = Robolectric.buildActivity(CampusFriends.class, leader).setup().get();
        RecyclerView ranked = rank.findViewById(R.id.recyclerView);
        waitUntil("ranking", () -> count(ranked) == 5);
        assertEquals("Campus Rank", text(rank.getWindow().getDecorView(), R.id.textViewTitle));
        assertEquals("You", shown(ranked, R.id.textViewName).get(0)); // Ama has the most points
        // The signed-in user's own row has its message icon hidden.
        assertEquals(View.INVISIBLE, ranked.getChildAt(0).findViewById(R.id.imageViewMessage).getVisibility());
        // Scrolling to position 4 brings the last loaded row into view, which must load page two;
        // frames() inside the wait lets the scroll advance between polls.
        ranked.smoothScrollToPosition(4);
        waitUntil("second page", () -> { frames(); return count(ranked) == 10; });
        ranked.smoothScrollToPosition(6);
        // Twenty frames give the smooth scroll to position 6 time to finish before the visible
        // names are read.
        for (int i = 0; i < 20; i++) frames();
        assertTrue(shown(ranked, R.id.textViewName).contains("Student 61"));
        for (int i = 0; i < ranked.getChildCount(); i++) // every other member can be messaged
            assertEquals(View.VISIBLE, ranked.getChildAt(i).findViewById(R.id.imageViewMessage).getVisibility());
        rank.findViewById(R.id.buttonRank).performClick();
        assertEquals(".core.profile.Invite", name(nextStarted()));
    }

    /** The phone's address book, as the contacts provider answers a phone-number query. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the projection the app asks for, and every query gets the same
            // one-row answer; addRow throws IllegalArgumentException unless the projection has
            // exactly two columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Kofi Mensah", "+233 24 555 0101"});
            return c;
        }
        /**
         * Writes are ignored, returning null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void j37InviteContact() {
        login();
        // The permission is granted and the provider registered under the contacts authority
        // before the screen opens, so its contacts query is answered by Contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
        Invite invite = open(Invite.class);
        RecyclerView list = invite.findViewById(R.id.recyclerView);
        // The row is checked right after setup with no wait, so the list must already be filled by
        // then.
        assertEquals(1, count(list));
        View contact = row(list, 0);
        assertEquals("Kofi Mensah", text(contact, R.id.textViewName));
        contact.findViewById(R.id.button).performClick();
        // started() waits because this start can follow a local broadcast.
        Intent whatsApp = started();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi, get good deals on campus on the Flippy Campus APP. Get it here: "));
        // The stored invite keeps the phone number exactly as the provider gave it, spaces
        // included.
        waitUntil("invite stored", () -> server.state.invites.size() == 1);
        assertEquals("+233 24 555 0101", server.state.invites.get(0).get("phone_number").getAsString());
    }

    @Test
    public void j43JoinAndLeaveGroups() {
        // The three lists are filled from the server and checked together, since they arrive
        // separately.
        login();
        Groups groups = open(Groups.class);
        RecyclerView halls = groups.findViewById(R.id.recyclerViewHall);
        RecyclerView departments = groups.findViewById(R.id.recyclerViewDepartment);
        RecyclerView social = groups.findViewById(R.id.recyclerViewSocial);
        waitUntil("three lists", () -> count(halls) == 3 && count(departments) == 2 && count(social) == 2);
        Button join = row(halls, 0).findViewById(R.id.button);
        assertEquals("Join", join.getText().toString());
        // The label flips at once; the server is then waited on for channel 11, the group in the
        // first hall row.
        join.performClick();
        assertEquals("Joined", join.getText().toString());
        waitUntil("subscribed", () -> server.state.channels.get(11).subscribers.contains(2));
        // The row is looked up again after the click, so the button read is the one now bound.
        join = row(halls, 0).findViewById(R.id.button);
        join.performClick();
        assertEquals("Join", join.getText().toString());
        waitUntil("unsubscribed", () -> !server.state.channels.get(11).subscribers.contains(2));
    }

    @Test
    public void j44SearchDealsPeopleGroups() throws Exception {
        login();
        // Opened with the hashtag text, the screen shows deal results one per page and stores the
        // keyword in the default shared preferences.
        server.state.settings.addProperty("page_size", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Search.class).putExtra("isText", true).putExtra("text", "#tech");
        Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
        RecyclerView deals = fragment(search, FragmentSearchDeals.class).getView().findViewById(R.id.recyclerView);
        waitUntil("first deal with #tech", () -> count(deals) == 1);
        row(deals, 0);
        swipeUp(deals);
        waitUntil("deals with #tech", () -> count(deals) == 2);
        server.state.settings.addProperty("page_size", 2); // the campus has seven groups: four pages
        assertEquals("#tech", PreferenceManager.getDefaultSharedPreferences(search).getString("keyword", ""));

        // The search box is the action view of the options menu item.
        SearchView box = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        for (String typed : new String[]{"Ca", "Cam", "Campus"}) box.setQuery(typed, false); // typed: one search per change
        View people = fragment(search, FragmentSearchBuddies.class).getView();
        RecyclerView found = people.findViewById(R.id.recyclerView);
        // Only the last query's result may be shown, so results from the shorter prefixes must not
        // remain.
        waitUntil("people", () -> shown(found, R.id.textViewName).equals(java.util.Arrays.asList("Campus Bites")));
        ((android.support.design.widget.TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Switching to tab 1 must leave the people results as they were.
        assertEquals(java.util.Arrays.asList("Campus Bites"), shown(found, R.id.textViewName));

        ((android.support.design.widget.TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(2).select();
        RecyclerView groups = fragment(search, FragmentSearchGroups.class).getView().findViewById(R.id.recyclerView);
        // The groups tab searches with the word typed earlier, "Campus".
        waitUntil("groups with the typed word", () -> shown(groups, R.id.textViewName).equals(java.util.Arrays.asList("Campus Football")));
        box.setQuery("Hall", false);
        // Two per page, so both halls are expected among the visible rows.
        waitUntil("groups", () -> shown(groups, R.id.textViewName).containsAll(java.util.Arrays.asList("Unity Hall", "Queens Hall")));
        // Joining from search starts SubscriptionService with the channel id; runService then runs
        // it here before the server is checked.
        groups.getChildAt(0).findViewById(R.id.button).performClick();
        final Intent[] subscribe = new Intent[1];
        waitUntil("subscription started", () -> (subscribe[0] = startedService(SubscriptionService.class)) != null);
        assertEquals("11", subscribe[0].getStringExtra("channel"));
        runService(subscribe[0]);
        waitUntil("joined from search", () -> server.state.channels.get(11).subscribers.contains(2));
        box.setQuery("Club", false); // a new search starts from its first page
        waitUntil("other groups", () -> shown(groups, R.id.textViewName).equals(java.util.Arrays.asList("Photography Club")));
    }

    // ---- checks and error paths

    @Test
    public void findFriendsEmptyKeywordSendsNothing() {
        // An empty keyword must leave the progress bar GONE, checked at once without waiting.
        login();
        FindFriends screen = open(FindFriends.class);
        View search = fragment(screen, FragmentSearchFriends.class).getView();
        EditText box = search.findViewById(R.id.editTextSearch);
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void findFriendsWithoutNetworkShowsProblemView() {
        login();
        // Port 1 on the loopback address takes no connection, so the suggestion request fails and
        // the problem view must appear.
        System.setProperty("flippy.base_url", "http://127.0.0.1:1/api/");
        FindFriends screen = open(FindFriends.class);
        View suggested = fragment(screen, FragmentSuggestedFriends.class).getView();
        waitUntil("problem view", () -> suggested.findViewById(R.id.internetProblem).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchIgnoresShortQueryAndTellsNoResult() {
        // A one-letter submitted query is ignored, so the stored keyword stays empty; a query
        // matching no member shows "No result found".
        login();
        Search search = open(Search.class);
        SearchView box = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.action_search).getActionView();
        box.setQuery("K", true);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(search).getString("keyword", ""));
        box.setQuery("zzzz", false);
        View people = fragment(search, FragmentSearchBuddies.class).getView();
        TextView none = people.findViewById(R.id.textView);
        waitUntil("no result", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No result found", none.getText().toString());
    }
}
