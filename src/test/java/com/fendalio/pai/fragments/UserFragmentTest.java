/*
 * Robolectric tests of the 我的 page of the home screen, run against the stub backend that
 * Backend.start() seeds. The first test logs the seeded user in through the home menu and has a
 * peer write while the chat list is already on screen. It then starts a chat from an album page
 * and checks the page's alias, liked albums and chats. Finally it logs out through settings and
 * back in on the rebuilt home. The second test seeds two pages of liked albums, then checks the
 * footer row and that pull-to-refresh does not add Volley dispatcher threads. tearDown drops the
 * chat login and drains the main looper so neither leaks into the next test.
 */
package com.fendalio.pai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.fendalio.pai.Backend;
import com.fendalio.pai.ChatPeer;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.AlbumActivity;
import com.fendalio.pai.ui.ChatActivity;
import com.fendalio.pai.ui.LoginActivity;
import com.fendalio.pai.ui.LoginActivityTest;
import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.ui.SettingActivity;
import com.fendalio.pai.utils.AVOSCloudUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @After
    public void tearDown() {
        // Logs out of the chat service, then idles the main looper so callbacks queued by that
        // logout run now rather than inside the next test.
        AVOSCloudUtils.AVIMLogout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void meTabShowsMyAliasTheAlbumsILikedAndMyChats() {
        // The seeded data is relied on below: user 3 is 小美 and has liked albums 11 and 12.
        Backend.start();
        // the home is built logged out; the login goes through its menu; then a photographer writes
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        logInFromMenu(home);
        // The chat tab is opened before the message is sent, so the rows must appear on a list
        // already on screen, not on a fresh load.
        View first = chatTab(home);
        // Backend.idleUntil then polls until both the sender's alias 阿杰 and the message text are
        // rendered in some row.
        ChatPeer.send(ChatPeer.conversation("2", "3"), "明天有空吗");
        Backend.idleUntil(() -> shows((ListView) first.findViewById(R.id.chat_listview), "阿杰")
                && shows((ListView) first.findViewById(R.id.chat_listview), "明天有空吗"));

        // a chat started from photographer 1's album
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().putExtra("album_id", "11")).setup().get();
        // The chat button on the album page is only checked once it turns visible, which is after
        // the album has loaded.
        View speak = album.findViewById(R.id.speaklly);
        Backend.idleUntil(() -> speak.getVisibility() == View.VISIBLE);
        speak.performClick();
        // peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity on the
        // next line can still consume it to build the chat screen.
        Backend.idleUntil(() -> shadowOf(album).peekNextStartedActivity() != null);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(album).getNextStartedActivity())
                .setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("你好，想约拍");
        chat.findViewById(R.id.chat_send).performClick();
        // Finishing the chat before building a new home leaves the sent message as the only trace
        // of this conversation.
        chat.finish();

        // A second home built while logged in, so the 我的 page loads the user's data at creation.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivityTest.withText(main.findViewById(R.id.tabs_main), "我的").performClick();
        assertEquals(MainActivity.TAB_ME, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        View me = null;
        // Keeps the view of the last UserFragment found; me stays null if none is attached, and
        // the next assertion then fails with a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                me = f.getView();
            }
        }
        assertEquals("小美", ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
        // A final copy of me, needed because the lambdas below capture it.
        final View page = me;
        // seed: user 3 liked albums 11 and 12, not 13
        Backend.idleUntil(() -> shows((ListView) page.findViewById(R.id.square_list), "洱海边的婚纱")
                && shows((ListView) page.findViewById(R.id.square_list), "苍山下的旅行"));
        // Checked only after the wait above, so album 13 has had the same chance to load as the
        // liked ones.
        assertFalse(shows((ListView) page.findViewById(R.id.square_list), "古城复古写真"));

        LoginActivityTest.withText(me, "我的对话").performClick();
        // The chat started from album 11 is listed under its photographer 林小摄 with the message
        // typed above.
        Backend.idleUntil(() -> shows((ListView) page.findViewById(R.id.chat_listview), "林小摄")
                && shows((ListView) page.findViewById(R.id.chat_listview), "你好，想约拍"));

        // logged out and in again on the rebuilt home: both chats show at once
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The settings screen is built from the intent the menu tap started, and its logout result
        // is handed back to main as an activity result.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.bt_logout).performClick();
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        // Logout is complete once the stored user id reads empty.
        Backend.idleUntil(() -> UserUtils.getUserId().isEmpty());
        // Main answers the logout by starting a new home, and that home is built from the started
        // intent.
        home = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The ListView is taken before logging in, so the assertion below checks that this same
        // list is refilled rather than a new one.
        ListView again = (ListView) chatTab(home).findViewById(R.id.chat_listview);
        logInFromMenu(home);
        // One idle of the main looper, with no polling, must be enough for both chats to show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(again, "阿杰") && shows(again, "林小摄"));
    }

    @Test
    public void likedAlbumsFooterOpensNothingAndReloadsStartNoNewQueue() throws Exception {
        PhotoServer server = Backend.start();
        // The token of the seeded user, used to like albums directly on the server.
        String t = Backend.logIn("13800000003", "123456").getString("token");
        for (int i = 0; i < 9; i++) { // 11 liked albums: two pages
            // SquareFragmentTest.publish creates an album on the stub server and returns its id;
            // the PUT below marks it liked by this user.
            String id = SquareFragmentTest.publish(server, new JSONObject().put("caption", "新作" + i).put("price", "100"));
            Backend.request("PUT", "/service/album/support/" + id + "/?t=" + t, new JSONObject());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list inside the MySupportFragment tab of the home.
        final ListView list = BookingFragmnetTest.list(main, MySupportFragment.class, R.id.square_list);
        // With the two seeded likes plus nine new ones there are 11 albums, so the first page of
        // ten rows is followed by a footer row.
        Backend.idleUntil(() -> SquareFragmentTest.rows(list) == 10);
        // Drains every intent started so far, so the assertNull below can only see one started by
        // the footer tap.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        int footer = list.getCount() - 1;
        // The footer is the last adapter position; the tap is given a freshly built view for it.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Volley starts its own NetworkDispatcher threads for each RequestQueue it starts, so a
        // count that grows after the reloads would mean a new queue was created.
        long queues = Thread.getAllStackTraces().keySet().stream().filter(th -> th instanceof NetworkDispatcher).count();
        for (int i = 0; i < 2; i++) {
            // A reload is taken as done once the list holds a different adapter from the one shown
            // before the pull.
            final ListAdapter shown = list.getAdapter();
            SquareFragmentTest.pull((SwipeRefreshLayout) list.getParent());
            Backend.idleUntil(() -> list.getAdapter() != shown);
        }
        assertEquals(queues, Thread.getAllStackTraces().keySet().stream().filter(th -> th instanceof NetworkDispatcher).count());
    }

    /**
     * Opens the login screen from the home menu, submits the seeded user's mobile and password,
     * and waits until the login screen is finishing.
     */
    private static void logInFromMenu(MainActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_login);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ((EditText) login.findViewById(R.id.et_login_mobile)).setText("13800000003");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        Backend.idleUntil(() -> login.isFinishing());
    }

    /** The 我的 page's 我的对话 tab. */
    private static View chatTab(MainActivity home) {
        // Switches to the 我的 tab first so the UserFragment and its view exist before the search
        // below.
        LoginActivityTest.withText(home.findViewById(R.id.tabs_main), "我的").performClick();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment) {
                LoginActivityTest.withText(f.getView(), "我的对话").performClick();
                return f.getView();
            }
        }
        // Reached when no UserFragment is attached to the home.
        return null;
    }

    /**
     * Builds each row from the adapter with no recycled view and looks in it for a view showing
     * the caption; a null list or adapter, or an empty one, gives false.
     */
    public static boolean shows(ListView list, String caption) {
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (LoginActivityTest.withText(adapter.getView(i, null, list), caption) != null) {
                return true;
            }
        }
        return false;
    }
}
