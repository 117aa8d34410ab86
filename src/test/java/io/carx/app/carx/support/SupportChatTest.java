/*
 * Tests the driver's support chat against a local server, with a driver logged in before each
 * test. A message typed on the chat screen is added to its list at once and uploaded to the
 * replytoserver endpoint. Replies and other notices arrive through the Firebase messaging service:
 * the push helper feeds it a data-only message and then runs the main looper so the UI handles it.
 * lastMessage reads the newest row by inflating the adapter's view for the last position. One test
 * makes the endpoint refuse the first upload, to show that an unsent message goes again with the
 * next one.
 */
package io.carx.app.carx.support;

import static io.carx.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import carxserver.CarxServer;
import com.google.firebase.messaging.RemoteMessage;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxSupport;
import io.carx.app.carx.activities.NotifySmsReceived;
import io.carx.app.carx.firebase.FirebaseMessagingService;
import io.carx.app.carxsdk.SdkTestSupport;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
    private CarxServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.logInDriver();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private void push(String key, String value) {
        // A fresh service instance is built for each push. The RemoteMessage carries a single data
        // entry and no notification part.
        Robolectric.buildService(FirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("carx").setData(Collections.singletonMap(key, value)).build());
        // Work the service posts to the main thread runs only when the looper is idled, so callers
        // can assert as soon as push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastMessage(CarxSupport support) {
        ListView list = (ListView) support.findViewById(R.id.chatlist);
        // The index is the count minus one. On an empty list that is -1, so callers use this only
        // after at least one message is shown.
        int last = list.getAdapter().getCount() - 1;
        // getView with a null convertView inflates a new row on each call; only its message text
        // is read.
        return ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.chatmessage)).getText().toString();
    }

    @Test
    public void messageIsSentAndAdminReplyByPushShows() throws Exception {
        CarxSupport support = Robolectric.buildActivity(CarxSupport.class).setup().get();
        ((EditText) support.findViewById(R.id.chatedit)).setText("Brakes feel soft");
        support.findViewById(R.id.chatsubmit).performClick();
        // The message shows before the upload is confirmed, because this assertion comes before
        // the wait for the server.
        assertEquals("Brakes feel soft", lastMessage(support));
        waitUntil("the message at the server", () -> !server.sent("/mobile/replytoserver").isEmpty());
        // The server keeps uploaded messages in its seed data; index 0 is the first one stored.
        JSONObject sent = server.seed.getJSONObject("support").getJSONArray("messages").getJSONObject(0);
        assertEquals("9000000001 Ravi Kumar Brakes feel soft",
                sent.getString("mobile") + " " + sent.getString("name") + " " + sent.getString("message"));

        push("message", "We will call you at 5 pm");
        assertEquals("We will call you at 5 pm", lastMessage(support));
        // The list then holds exactly two rows: the driver's message and the pushed reply.
        assertEquals(2, ((ListView) support.findViewById(R.id.chatlist)).getAdapter().getCount());
    }

    @Test
    public void afterSignOutAndLoginTheChatHasTheDriversMessage() {
        CarxSupport support = Robolectric.buildActivity(CarxSupport.class).setup().get();
        ((EditText) support.findViewById(R.id.chatedit)).setText("Brakes feel soft");
        support.findViewById(R.id.chatsubmit).performClick();
        waitUntil("the message at the server", () -> !server.sent("/mobile/replytoserver").isEmpty());
        TestSupport.signOutAndLogIn();
        // the seed's two messages and his own
        waitUntil("the history", () -> SdkTestSupport.count("support_table", "1") == 3);
        // A new chat screen built after the fresh login reads the history and shows the driver's
        // message last.
        assertEquals("Brakes feel soft", lastMessage(Robolectric.buildActivity(CarxSupport.class).setup().get()));
    }

    @Test
    public void emptyChatShowsNoListAndAnEmptyMessageIsStillSent() {
        CarxSupport support = Robolectric.buildActivity(CarxSupport.class).setup().get();
        // With no messages the screen sets no adapter at all, so the adapter is null rather than
        // empty.
        assertNull(((ListView) support.findViewById(R.id.chatlist)).getAdapter());
        // the screen doesn't check the text: an empty message is stored and sent like any other
        support.findViewById(R.id.chatsubmit).performClick();
        assertEquals("", lastMessage(support));
        waitUntil("the empty message at the server", () -> !server.sent("/mobile/replytoserver").isEmpty());
        // The empty message goes up as an empty form field between other fields.
        assertTrue(server.sent("/mobile/replytoserver").get(0).contains("&message=&"));
    }

    @Test
    public void aMessageTheServerDidNotTakeGoesAgainWithTheNext() {
        // A one-element array lets the lambda update the count, since a local captured by a lambda
        // must be effectively final.
        int[] calls = {0};
        server.route("/mobile/replytoserver", request -> {
            // Only the first call throws, which the test treats as the refused upload; every later
            // call answers OK.
            if (calls[0]++ == 0) {
                throw new Exception("busy");
            }
            return "OK";
        });
        CarxSupport support = Robolectric.buildActivity(CarxSupport.class).setup().get();
        ((EditText) support.findViewById(R.id.chatedit)).setText("Brakes feel soft");
        support.findViewById(R.id.chatsubmit).performClick();
        waitUntil("the refused upload", () -> calls[0] == 1);
        ((EditText) support.findViewById(R.id.chatedit)).setText("Horn is weak");
        support.findViewById(R.id.chatsubmit).performClick();
        waitUntil("the second message at the server", () -> server.sent("/mobile/replytoserver").stream().anyMatch(b -> b.contains("Horn")));
        List<String> sent = server.sent("/mobile/replytoserver");
        // Three bodies are recorded, the refused one included, and index 1 carries the first
        // message sent again.
        assertEquals(3, sent.size());
        assertTrue(sent.get(1).contains("&message=Brakes+feel+soft&"));
    }

    @Test
    public void orgPushOpensTheConfirmationWithTheStoredOrganisation() {
        CarxSupport support = Robolectric.buildActivity(CarxSupport.class).setup().get();
        // The org push makes the chat screen start the confirmation screen. That screen shows the
        // organisation's stored name, not the key that came in the push.
        push("org", "DEMO-FLEET-KEY");
        Intent next = shadowOf(support).getNextStartedActivity();
        assertEquals(NotifySmsReceived.class.getName(), next.getComponent().getClassName());
        NotifySmsReceived notify = Robolectric.buildActivity(NotifySmsReceived.class, next).setup().get();
        assertEquals("CarX Demo Fleet has confirmed you as its driver",
                ((TextView) notify.findViewById(R.id.orgconfirmed)).getText().toString());
    }
}
