/*
 * Checks, under Robolectric against the backend replacement that Backend.start brings up, what
 * happens when a chat message arrives while no chat screen is open. Exactly one notification must
 * be posted, carrying the message text. Firing its content intent must start ChatActivity on that
 * conversation, and the chat list must end with the same message. The user logs in to the backend
 * and then to chat before the peer sends. tearDown logs chat out and drains the main looper, so
 * the next test begins without a live session.
 */
package com.fendalio.pai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.fendalio.pai.ui.ChatActivity;
import com.fendalio.pai.utils.AVOSCloudUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LvBroadcastReceiverTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        AVOSCloudUtils.AVIMLogout();
        // Runs whatever the logout left queued on the main looper, so none of it runs inside the
        // next test's setup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageWhileChatIsClosedNotifiesAndTheNotificationOpensTheChat() throws Exception {
        Backend.logIn("13800000001", "123456");
        AVOSCloudUtils.AVIMLogin();
        AVIMConversation customer = ChatPeer.conversation("3", "1");
        ChatPeer.send(customer, "在吗？");

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // The count is checked before the text, so a second notification would fail here instead
        // of passing on the first one.
        assertEquals(1, posted.size());
        assertEquals("在吗？", shadowOf(posted.get(0)).getContentText().toString());

        posted.get(0).contentIntent.send();
        // The start is waited for, not read at once, because it need not be recorded in the same
        // looper pass as send().
        Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(customer.getConversationId(), open.getStringExtra("convid"));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.chat_msg_list);
        // A null convertView makes the adapter build the last row afresh, so the check does not
        // depend on the ListView having laid out.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("在吗？", ((TextView) row.findViewById(R.id.chat_msg_text)).getText().toString());
        // Ends the chat screen's lifecycle before tearDown logs chat out.
        chat.pause().stop().destroy();
    }
}
