/*
 * Checks chat started from an album page. A customer taps contact, and ChatActivity opens titled
 * with the photographer's alias. A typed message then shows up on the photographer's side of the
 * same conversation through ChatPeer. A reply sent from that side appears as the last list row
 * without posting a notification. The second test covers the login dialog and the refusal to chat
 * with oneself. Every test ends with an IM logout and a main-looper idle, so no chat session
 * carries over into the next test.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.fendalio.pai.Backend;
import com.fendalio.pai.ChatPeer;
import com.fendalio.pai.R;
import com.fendalio.pai.controller.ConversationHelper;
import com.fendalio.pai.utils.AVOSCloudUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        // Logs out of the IM client, then drains the main looper so that work queued during the
        // test runs before the next test starts.
        AVOSCloudUtils.AVIMLogout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens photographer 1's album 11 and taps "联系" once the album has loaded. */
    private AlbumActivity tapContact() {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("album_id", "11")).setup().get();
        View speak = album.findViewById(R.id.speaklly);
        Backend.idleUntil(() -> speak.getVisibility() == View.VISIBLE);
        speak.performClick();
        return album;
    }

    private static String lastRowText(ListView list) {
        // Builds the last row through the adapter's getView instead of reading a laid-out child,
        // so the newest message is read even if the ListView has not drawn it yet.
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) row.findViewById(R.id.chat_msg_text)).getText().toString();
    }

    @Test
    public void customerContactsPhotographerFromAlbumAndTheyExchangeTexts() {
        Backend.logIn("13800000003", "123456");
        AlbumActivity album = tapContact();
        // Opening the chat happens asynchronously. peek waits without taking the intent, so
        // getNextStartedActivity below still returns it.
        Backend.idleUntil(() -> shadowOf(album).peekNextStartedActivity() != null);
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = screen.get();
        assertEquals("林小摄", chat.getTitle().toString());

        ((EditText) chat.findViewById(R.id.chat_input)).setText("你好，想约拍");
        chat.findViewById(R.id.chat_send).performClick();
        // Lets the send finish before the peer's side of the conversation is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // This is the conversation between users 1 and 3 as the peer sees it. Matching its id with
        // the convid extra shows that the screen and the peer share one conversation.
        AVIMConversation photographer = ChatPeer.conversation("1", "3");
        assertEquals(open.getStringExtra("convid"), photographer.getConversationId());
        List<AVIMTypedMessage> got = ChatPeer.messages(photographer);
        AVIMTypedMessage last = got.get(got.size() - 1);
        assertEquals("3", last.getFrom());
        assertEquals("你好，想约拍", ConversationHelper.textOfMessage(last));

        // No idle comes between the send and the check, so the reply is expected on the list by
        // the time send returns.
        ChatPeer.send(photographer, "您好，哪天拍？");
        ListView list = (ListView) chat.findViewById(R.id.chat_msg_list);
        assertEquals("您好，哪天拍？", lastRowText(list));
        // the open conversation posts no notification
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Takes the chat screen through pause, stop and destroy before tearDown logs out of IM.
        screen.pause().stop().destroy();
    }

    @Test
    public void contactNeedsLoginAndRefusesChatWithOneself() {
        // With nobody logged in, the first tap only shows the login dialog.
        AlbumActivity album = tapContact();
        assertEquals("您还未登录旅拍",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The second attempt logs in as user 1, the photographer of album 11, and taps on a fresh
        // album screen. The refusal comes as a toast after an asynchronous step, so the test waits
        // for it, and no chat screen may be started.
        Backend.logIn("13800000001", "123456");
        album = tapContact();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法与自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(album).getNextStartedActivity());
    }
}
