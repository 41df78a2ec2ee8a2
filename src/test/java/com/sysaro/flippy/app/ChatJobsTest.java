/*
 * Drives the chat screens under Robolectric against the test server, signed in as user 2 through
 * SocialJobsTest.login. Each test changes server.state before or while an activity runs, such as
 * block lists, page size or messages. It then checks the views, the server's records and the local
 * DataOperation store. Helpers build the ChatDetail intent with the extras a friend row supplies,
 * type and send a message, and post a message as another member over HTTP. The resulting push is
 * handed to the app's receiver by reflection, so incoming messages take the same route as on a
 * device.
 */
package com.sysaro.flippy.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.sysaro.flippy.app.core.chat.ChatDetail;
import com.sysaro.flippy.app.core.chat.FlipChatBuddyDetail;
import com.sysaro.flippy.app.core.chat.Messenger;
import com.sysaro.flippy.app.fragment.messenger.FragmentMessageList;
import com.sysaro.flippy.app.fragment.messenger.FragmentMessenger;
import com.sysaro.flippy.app.persistence.util.DataOperation;
import com.sysaro.flippy.app.service.NotificationReceiverService;
import com.sysaro.flippy.app.service.SubscriptionService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.State;

import static org.junit.Assert.*;
import static com.sysaro.flippy.app.SocialJobsTest.*;
import static org.robolectric.Shadows.shadowOf;

/** Messenger and chat: J39-J42. */
public class ChatJobsTest extends JobTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signs in as user 2 against this class's server; the returned DataOperation reads the app's
     * local friends and chats that the tests assert on.
     */
    private DataOperation login() {
        return SocialJobsTest.login(server);
    }

    /** ChatDetail with the extras the friend rows pass. */
    private Intent chatWith(String id, String first, String last) {
        // Carries the five extras ChatDetail is opened with; memberFullName is joined from first
        // and last with one space, so ("3", "A", "B") sends "A B".
        return new Intent(app(), ChatDetail.class).putExtra("memberId", id).putExtra("memberFirstName", first)
                .putExtra("memberLastName", last).putExtra("memberFullName", first + " " + last).putExtra("avatar", "");
    }

    private ChatDetail open(Intent intent) {
        // setup() runs create, start and resume, so the screen is live and has issued its first
        // requests when this returns.
        return Robolectric.buildActivity(ChatDetail.class, intent).setup().get();
    }

    /** Opens the chat with Kwame (3) once the server has started it. */
    private ChatDetail chatWithKwame(DataOperation op) {
        ChatDetail chat = open(chatWith("3", "Kwame", "Boateng"));
        // The local friend entry for the member appears only after the server has started the
        // chat, so tests that send right away wait for it first.
        waitUntil("chat started", () -> op.getFriend("3") != null);
        return chat;
    }

    /**
     * Sets the text and then clicks send, the same path the user takes; nothing here waits for the
     * server.
     */
    private void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
    }

    /** Waits for the next activity the app starts (some starts follow a server reply). */
    private Intent started() {
        // A one-slot array is used because the lambda cannot assign a local; the condition both
        // polls nextStarted and keeps what it found, so the first non-null intent is returned.
        final Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Hands a push the server sent to the app's push receiver, as the push service does. */
    private void deliver(JsonObject push) throws Exception {
        // Wraps the server's push JSON as the push library's received result, copying it through
        // its string form into the org.json object that additionalData holds.
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = new OSNotificationPayload();
        received.payload.additionalData = new JSONObject(push.toString());
        NotificationReceiverService service = Robolectric.buildService(NotificationReceiverService.class).create().get();
        // onNotificationProcessing is not reachable from the test, so it is looked up by
        // reflection and made accessible; a changed name or parameter type fails here with
        // NoSuchMethodException.
        Method processing = NotificationReceiverService.class.getDeclaredMethod("onNotificationProcessing", OSNotificationReceivedResult.class);
        processing.setAccessible(true);
        processing.invoke(service, received);
    }

    /** Another member's app sends a chat message through the server. */
    private void messageFrom(int sender, int to, String message) throws Exception {
        // Posts to chat_on/ with the sender's own auth token, so the server records the message as
        // sent by that member to user 'to'.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "chat_on/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Authorization", "Token " + server.state.users.get(sender).auth_token);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("{\"user_id\": \"" + to + "\", \"message\": \"" + message + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Any status but 200 fails the test here, before any push is looked for.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void j39Messenger() throws Exception {
        DataOperation op = login();
        // One stored friend gives the conversations tab its single row.
        op.saveFriend("3", "Kwame", "Boateng", "", "");
        // User 2 now blocks user 5 on the server; the subscription service run below is expected
        // to store that list in the 'blocked' preference as "@5".
        server.state.users.get(2).blocked.add(5);
        Messenger messenger = Robolectric.buildActivity(Messenger.class).setup().get();
        runService(startedService(SubscriptionService.class)); // the block list, fetched because pref "blocked" is empty
        waitUntil("block list stored", () -> PreferenceManager.getDefaultSharedPreferences(app()).getString("blocked", "").equals("@5"));

        // Both tabs are fragments of the same activity and each has a recList, so each list is
        // looked up through its own fragment's view.
        RecyclerView conversations = fragment(messenger, FragmentMessageList.class).getView().findViewById(R.id.recList);
        assertEquals(1, count(conversations));
        assertEquals("Kwame", text(row(conversations, 0), R.id.textViewName));
        RecyclerView friends = fragment(messenger, FragmentMessenger.class).getView().findViewById(R.id.recList);
        waitUntil("friends tab", () -> count(friends) == 1);
        assertEquals("Kwame Boateng", text(row(friends, 0), R.id.textViewName));

        // Opening the more menu fills the drawer list, read from the activity's private recList
        // field, with two suggestions.
        shadowOf(messenger).clickMenuItem(R.id.action_more);
        RecyclerView drawer = ReflectionHelpers.getField(messenger, "recList");
        waitUntil("suggestions", () -> count(drawer) == 2);
        View suggestion = row(drawer, 0);
        ((EditText) messenger.findViewById(R.id.editTextSearch)).setText("Yaw");
        messenger.findViewById(R.id.imageViewDone).performClick();
        // The row was taken before the search, so clicking it while the list empties must start
        // nothing, which the next assertion checks.
        suggestion.performClick(); // tapped as the search empties the list, before it is laid out again
        assertNull(nextStarted());
        waitUntil("search result", () -> count(drawer) == 1);
        assertEquals("Yaw Darko", text(row(drawer, 0), R.id.textViewName));
        // With one result per page, the search for "o" below returns its two matches on two pages,
        // one per swipe.
        server.state.settings.addProperty("page_size", 1);
        ((EditText) messenger.findViewById(R.id.editTextSearch)).setText("o"); // Kwame Boateng and Yaw Darko
        messenger.findViewById(R.id.imageViewDone).performClick();
        waitUntil("first page of results", () -> shown(drawer, R.id.textViewName).equals(java.util.Arrays.asList("Kwame Boateng")));
        swipeUp(drawer);
        waitUntil("second page of results", () -> shown(drawer, R.id.textViewName).equals(java.util.Arrays.asList("Kwame Boateng", "Yaw Darko")));
        // Once both pages are shown a further swipe must add no rows; the always-true wait gives
        // queued work a turn before the two rows are checked again.
        swipeUp(drawer); // the last page is not asked for again
        waitUntil("settled", () -> true);
        assertEquals(java.util.Arrays.asList("Kwame Boateng", "Yaw Darko"), shown(drawer, R.id.textViewName));

        // Tapping the conversation opens ChatDetail with that friend's memberId.
        row(conversations, 0).performClick();
        Intent chat = nextStarted();
        assertEquals(".core.chat.ChatDetail", name(chat));
        assertEquals("3", chat.getStringExtra("memberId"));

        // Delete empties the stored friends and starts the Messenger screen again.
        shadowOf(messenger).clickMenuItem(R.id.action_delete);
        assertTrue(op.getFriends().isEmpty());
        assertEquals(".core.chat.Messenger", name(nextStarted()));
    }

    @Test
    public void j40ChatSendTextPictureAndReceive() throws Exception {
        DataOperation op = login();
        // The controller is kept so this chat can be stopped and brought back through its
        // lifecycle.
        org.robolectric.android.controller.ActivityController<ChatDetail> kwame = Robolectric.buildActivity(ChatDetail.class, chatWith("3", "Kwame", "Boateng")).setup();
        ChatDetail chat = kwame.get();
        waitUntil("chat started", () -> op.getFriend("3") != null);
        RecyclerView list = chat.findViewById(R.id.recList);

        // Stopping this chat, opening and destroying a second one, then restarting the first
        // checks that a send afterwards still goes to member 3, as the recipient assertion
        // confirms.
        kwame.pause().stop(); // a second chat opens, then the user goes back to Kwame's
        org.robolectric.android.controller.ActivityController<ChatDetail> yaw = Robolectric.buildActivity(ChatDetail.class, chatWith("5", "Yaw", "Darko")).setup();
        waitUntil("second chat started", () -> op.getFriend("5") != null);
        yaw.pause().stop().destroy();
        kwame.restart().resume();
        send(chat, "Hello Kwame");
        // The new row shows "Now" at once, before the server answers.
        assertEquals("Now", text(row(list, 0), R.id.textViewMeDate));
        // Both the server copy and the local chat store must hold the message, so a send that
        // reached only one side does not pass.
        waitUntil("sent and stored", () -> server.state.messages.size() == 1 && op.getChats("3").size() == 1);
        assertEquals("Hello Kwame", server.state.messages.get(0).message);
        assertEquals(3, server.state.messages.get(0).recipient);

        // Storage permissions are granted first so the add-image button goes straight to the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.imageViewAddImage).performClick();
        ShadowActivity shadow = shadowOf(chat);
        // The picker result is returned with a media content URI; the app then starts a crop
        // request whose EXTRA_OUTPUT names the file it will read.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a short file at that path, as the cropper would, so there is something to upload
        // when the crop result comes back.
        Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}); // the cropper writes the picture
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        waitUntil("picture sent", () -> server.state.messages.size() == 2 && op.getChats("3").size() == 2);
        State.Message picture = server.state.messages.get(1);
        // Both image fields stored by the server point under /media/, so the upload went through.
        assertTrue(picture.image.contains("/media/") && picture.image_large.contains("/media/"));

        // Member 3 sends to user 2 over HTTP; the newest push the server queued for user 2 is then
        // delivered as a device would receive it.
        messageFrom(3, 2, "Hi Ama");
        List<JsonObject> pushes = server.pushes(2);
        deliver(pushes.get(pushes.size() - 1));
        waitUntil("incoming shown", () -> count(list) == 3);
        // The incoming message is the third row, shown in the other-party text view, and is stored
        // locally with is_me false.
        assertEquals("Hi Ama", text(row(list, 2), R.id.textViewOther));
        assertFalse(op.getChats("3").get(2).is_me);
    }

    @Test
    public void j41ManageConversation() {
        DataOperation op = login();
        ChatDetail chat = chatWithKwame(op);
        send(chat, "Hello");
        waitUntil("stored", () -> op.getChats("3").size() == 1);

        // Delete clears the stored chat, shows a toast and starts the chat screen again, which the
        // test builds from the started intent.
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        assertTrue(op.getChats("3").isEmpty());
        assertEquals("Messages deleted", ShadowToast.getTextOfLatestToast());
        ChatDetail again = open(nextStarted());

        // Block updates the server's list for user 2, writes "@3" to the 'blocked' preference and
        // restarts the chat after the reply, hence started() rather than nextStarted().
        shadowOf(again).clickMenuItem(R.id.action_block);
        waitUntil("blocked on the server", () -> server.state.users.get(2).blocked.contains(3));
        assertEquals("@3", PreferenceManager.getDefaultSharedPreferences(app()).getString("blocked", ""));
        ChatDetail blocked = open(started());
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        EditText input = blocked.findViewById(R.id.editTextMessage);
        // In the blocked chat the input is disabled and its hint tells the user to unblock.
        waitUntil("input disabled", () -> !input.isEnabled());
        assertEquals("Unblock to send message", input.getHint().toString());

        // The same menu item now unblocks; the restarted chat offers blocking again, titled with
        // the member's first name, and its input is enabled.
        shadowOf(blocked).clickMenuItem(R.id.action_block);
        waitUntil("unblocked on the server", () -> !server.state.users.get(2).blocked.contains(3));
        ChatDetail unblocked = open(started());
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) unblocked.findViewById(R.id.toolbar)).getMenu();
        waitUntil("menu", () -> menu.findItem(R.id.action_block) != null);
        assertEquals("Block Kwame", menu.findItem(R.id.action_block).getTitle().toString());
        assertTrue(((EditText) unblocked.findViewById(R.id.editTextMessage)).isEnabled());

        // Remove deletes the local friend entry and finishes the screen.
        shadowOf(unblocked).clickMenuItem(R.id.action_remove);
        assertNull(op.getFriend("3"));
        assertTrue(unblocked.isFinishing());
    }

    @Test
    public void j42ChatPartnerDetails() {
        DataOperation op = login();
        ChatDetail chat = chatWithKwame(op);
        send(chat, "Hello");
        waitUntil("stored", () -> op.getChats("3").size() == 1);
        // The profile picture opens the partner's detail screen, whose message count matches the
        // one message stored for member 3.
        chat.findViewById(R.id.imageViewProfilePic).performClick();
        Intent intent = nextStarted();
        assertEquals(".core.chat.FlipChatBuddyDetail", name(intent));
        FlipChatBuddyDetail detail = Robolectric.buildActivity(FlipChatBuddyDetail.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("Kwame Boateng", text(root, R.id.textViewName));
        assertEquals("1 Message", text(root, R.id.textViewChatNumber));
        // The campus text is filled in later from the server, so it is waited for rather than
        // asserted at once.
        waitUntil("campus", () -> text(root, R.id.textViewCampus).equals("KNUST"));
    }

    // ---- checks and error paths

    @Test
    public void blankTextIsNotSent() {
        DataOperation op = login();
        ChatDetail chat = chatWithKwame(op);
        // A message of only spaces adds no row and leaves the input as typed.
        send(chat, "   ");
        assertEquals(0, count(chat.findViewById(R.id.recList)));
        assertEquals("   ", ((EditText) chat.findViewById(R.id.editTextMessage)).getText().toString());
    }

    @Test
    public void userWhoCannotReceiveGivesBummerNotice() {
        login();
        // User 3 blocks user 2 before the chat opens, so opening it brings up a notice dialog
        // whose positive button finishes the chat.
        server.state.users.get(3).blocked.add(2);
        ChatDetail chat = open(chatWith("3", "Kwame", "Boateng"));
        waitUntil("notice", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog notice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.getContentView().getText().toString().startsWith("Bummer!\nKwame doesn't have this feature yet!"));
        notice.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void failedSendSaysMessageNotSent() {
        DataOperation op = login();
        ChatDetail chat = chatWithKwame(op);
        server.state.users.get(3).blocked.add(2); // Kwame blocks Ama after the chat opened: the server refuses
        send(chat, "Refused");
        // A refused send leaves nothing to poll for, so the test waits a fixed 1.5 seconds and
        // then checks that neither side stored the message.
        long answered = System.currentTimeMillis() + 1500;
        waitUntil("the refusal", () -> System.currentTimeMillis() > answered);
        assertTrue(op.getChats("3").isEmpty());
        assertTrue(server.state.messages.isEmpty());
        // Points the app's API base at a local port where no reply is expected, so the next send
        // fails outright and the not-sent toast appears.
        System.setProperty("flippy.base_url", "http://127.0.0.1:1/api/");
        send(chat, "Hello");
        waitUntil("notice", () -> "Message not sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(op.getChats("3").isEmpty());
    }

    @Test
    public void unknownPartnerGivesItsMessage() {
        login();
        // Member 999 is absent from the server state, so the detail screen is expected to show the
        // not-found toast.
        Intent intent = new Intent(app(), FlipChatBuddyDetail.class).putExtra("memberId", "999").putExtra("memberFirstName", "Nobody")
                .putExtra("memberLastName", "").putExtra("memberFullName", "Nobody").putExtra("avatar", "");
        Robolectric.buildActivity(FlipChatBuddyDetail.class, intent).setup();
        waitUntil("message", () -> "Sorry, Flippy Campus was not able to locate the requested user".equals(ShadowToast.getTextOfLatestToast()));
    }
}
