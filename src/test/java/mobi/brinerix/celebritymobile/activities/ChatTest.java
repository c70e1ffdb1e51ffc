/*
 * Robolectric tests of the chat tab against BackendStub. They cover loading the newest page,
 * pull-to-refresh bringing older messages, showing a sent message at once, and marking a send as
 * failed, with its toast, for an unknown user, a server error, a refused connection or a closed
 * screen. A send without a stored email opens signup instead. Each test restarts BackendStub so
 * users and messages from earlier tests do not carry over.
 */
package mobi.brinerix.celebritymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendStub;
import mobi.brinerix.celebritymobile.BackendTest;
import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.adapters.ChatViewAdapter;
import mobi.brinerix.celebritymobile.datareader.JsonDataReader;
import mobi.brinerix.celebritymobile.datareader.JsonDataSender;
import mobi.brinerix.celebritymobile.model.Message;

public class ChatTest extends BackendTest {
    /**
     * Kept so a test can drive the activity's lifecycle past setup, as the pause, stop and destroy
     * test does.
     */
    private ActivityController<CelebrityMobile> controller;
    private CelebrityMobile activity;
    private View chat;
    private ChatViewAdapter adapter;

    @Before
    public void freshBackend() throws IOException {
        // Restarting reloads backend.json, dropping users and messages posted by earlier tests.
        stopBackend();
        startBackend();
    }

    private void openChat() {
        controller = Robolectric.buildActivity(CelebrityMobile.class).setup();
        activity = controller.get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        chat = fragment(activity, ChatFragment.class).getView();
        // The adapter is taken from the RecyclerView, so tests see exactly the list the fragment
        // displays.
        adapter = (ChatViewAdapter) ((RecyclerView) chat.findViewById(R.id.chatView)).getAdapter();
    }

    /** Sends text as the user whose email is stored, and answers the message as the list holds it. */
    private Message send(String email, String text) {
        // The email is stored before the click so the send uses that user.
        prefs().edit().putString("user.email", email).commit();
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
        int count = adapter.getItemCount();
        chat.findViewById(R.id.sendMessageButton).performClick();
        // The row must appear synchronously on click, before any server reply.
        assertEquals(count + 1, adapter.getItemCount());
        // The new message is appended at the old count, e.g. index 0 in an empty list.
        return adapter.getItem(count);
    }

    private View row(int position) {
        // Creating and binding a holder by hand gives a bound row for any position, whether or not
        // it is laid out on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) chat.findViewById(R.id.chatView), 0);
        ((RecyclerView.Adapter) adapter).bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void loadsTheNewestMessagesAndPullToRefreshAddsOlderOnes() {
        JsonDataSender sender = new JsonDataSender(app());
        // The user must exist before the server accepts its messages.
        assertTrue(sender.sendUser("Fan", "fan@test", "", false));
        for (int i = 1; i <= 12; i++) {
            assertEquals(201, sender.sendMessage("fan@test", "Message " + i));
        }
        openChat();
        // With 12 messages and a page of 10, the first load holds Messages 3 to 12, oldest first,
        // so index 0 is "Message 3" and index 9 is "Message 12".
        waitFor(() -> adapter.getItemCount() == BackendStub.PAGE);
        assertEquals("Message 3", adapter.getItem(0).getMessage());
        assertEquals("Message 12", adapter.getItem(9).getMessage());
        assertEquals("Fan", ((TextView) row(9).findViewById(R.id.message_nickname)).getText().toString());

        // The refresh fetches what is older than the oldest shown, adding Messages 1 and 2 at the
        // front for 12 rows with "Message 1" at index 0.
        fragment(activity, ChatFragment.class).onRefresh();
        waitFor(() -> adapter.getItemCount() == 12);
        assertEquals("Message 1", adapter.getItem(0).getMessage());
    }

    @Test
    public void pullToRefreshOnAnEmptyChatLoadsTheNewestMessages() {
        // The chat opens before any message exists, so the refresh runs on an empty list and must
        // load the newest messages.
        openChat();
        JsonDataSender sender = new JsonDataSender(app());
        assertTrue(sender.sendUser("Fan", "fan@test", "", false));
        assertEquals(201, sender.sendMessage("fan@test", "First"));
        fragment(activity, ChatFragment.class).onRefresh();
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("First", adapter.getItem(0).getMessage());
    }

    @Test
    public void aStoredUsersMessageIsShownAtOnceAndPosted() {
        assertTrue(new JsonDataSender(app()).sendUser("Fan", "fan@test", "", false));
        openChat();
        // Quotes and a newline test that the text shown after the adapter's unescaping is exactly
        // the text entered.
        Message message = send("fan@test", "Hello \"all\"\nsee you");
        assertEquals("Hello \"all\"\nsee you", ((TextView) row(0).findViewById(R.id.message_text)).getText().toString());

        JsonDataReader reader = new JsonDataReader(app());
        // A separate JsonDataReader polls the server until the post has arrived.
        waitFor(() -> !reader.getMessages().isEmpty());
        List<Message> posted = reader.getMessages();
        assertEquals(message.getMessage(), posted.get(0).getMessage());
        assertEquals("fan@test", posted.get(0).getUser().getEmail());
        // Checked after the post is confirmed, so the message was never marked failed.
        assertFalse(message.isFailedMessage());
    }

    @Test
    public void aSendByAnUnknownEmailIsMarkedFailed() {
        openChat();
        // nobody@test was never signed up, so the server refuses the send.
        Message message = send("nobody@test", "Hi");
        waitFor(message::isFailedMessage);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.message_failed).getVisibility());
        assertEquals(activity.getString(R.string.unauthorized_send_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSendThatFailsAfterTheChatIsClosedIsStillMarkedFailed() {
        openChat();
        Message message = send("nobody@test", "Hi");
        // The activity is destroyed before the reply is handled, yet the message must still be
        // marked and the toast shown.
        controller.pause().stop().destroy();
        waitFor(message::isFailedMessage);
        assertEquals(activity.getString(R.string.unauthorized_send_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSendThatTheServerRefusesOrThatCannotConnectIsMarkedFailed() throws IOException {
        openChat();
        // A latch of 0 means every request gets a 500 at once.
        HttpServer failing = answerWith(new CountDownLatch(0), 500, "");
        try {
            Message refused = send("fan@test", "Hi");
            waitFor(refused::isFailedMessage);
            assertEquals(activity.getString(R.string.send_message_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping this server leaves nothing on the port, so the next send cannot connect at
            // all.
            failing.stop(0);
        }
        Message unsent = send("fan@test", "Hi again");
        waitFor(unsent::isFailedMessage);
        // Brings BackendStub back, since answerWith stopped it and @AfterClass stops it again.
        startBackend();
    }

    @Test
    public void aSendWithoutAStoredEmailOpensSignup() {
        openChat();
        // No user.email is stored in this test's fresh preferences, so the click opens signup and
        // adds no row.
        chat.findViewById(R.id.sendMessageButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, adapter.getItemCount());
    }
}
