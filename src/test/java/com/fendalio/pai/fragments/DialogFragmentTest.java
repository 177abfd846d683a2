/*
 * Checks the photographer's conversation list under the me tab. It starts empty, then shows a row
 * once a customer writes, with the sender's name, the last text, the send time and an unread count
 * of one. Tapping the row opens ChatActivity on that conversation. After the chat screen closes,
 * the same row view, rebound, hides the unread badge. Chat login happens before the activity is
 * built, and tearDown logs out and drains the main looper.
 */
package com.fendalio.pai.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.fendalio.pai.Backend;
import com.fendalio.pai.ChatPeer;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.ChatActivity;
import com.fendalio.pai.ui.LoginActivityTest;
import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.utils.AVOSCloudUtils;
import com.fendalio.pai.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        AVOSCloudUtils.AVIMLogout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheCustomersLastTextAndUnreadCountAndOpensTheChat() {
        Backend.logIn("13800000001", "123456");
        AVOSCloudUtils.AVIMLogin();
        // Set before MainActivity is built, so the screen is created in the mode whose tabs the
        // clicks below expect.
        UserUtils.setisUserMode(false);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // withText finds the child view that shows the given label; the two clicks switch to the
        // me tab and then to the conversations page.
        LoginActivityTest.withText(host.findViewById(R.id.tabs_main), "我的").performClick();
        LoginActivityTest.withText(host.findViewById(R.id.sliding_tabs), "我的对话").performClick();
        ListView list = (ListView) host.findViewById(R.id.chat_listview);
        assertEquals(0, list.getAdapter().getCount());

        AVIMConversation customer = ChatPeer.conversation("3", "1");
        AVIMTypedMessage sent = ChatPeer.send(customer, "想约下周的旅拍");
        // Waits on the count and the name together, so the row is checked only once it also shows
        // the sender's name.
        Backend.idleUntil(() -> list.getAdapter().getCount() == 1
                && text(list.getAdapter().getView(0, null, list), R.id.item).equals("小美"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("想约下周的旅拍", text(row, R.id.lastmgs));
        // The expected time is formatted from the message's own timestamp in the default zone, so
        // the check holds at any hour the test runs.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sent.getTimestamp())), text(row, R.id.lastmgstime));
        assertEquals("1", text(row, R.id.tv_unread));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unread).getVisibility());

        // Position and id 0 name the only row.
        list.performItemClick(row, 0, 0);
        Backend.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(customer.getConversationId(), open.getStringExtra("convid"));
        // reading the chat clears the count; closing it refreshes the list
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        // finish comes before the lifecycle teardown, so the activity ends as if the user had left
        // it.
        chat.get().finish();
        chat.pause().stop().destroy();
        // Passing the old row as convertView makes the adapter rebind it to the list's current
        // data, which shows whether the badge state was refreshed.
        row = list.getAdapter().getView(0, row, list); // the row's view, reused
        assertEquals(View.GONE, row.findViewById(R.id.tv_unread).getVisibility());
    }
}
