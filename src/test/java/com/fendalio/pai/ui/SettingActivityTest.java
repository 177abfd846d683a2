/*
 * Tests for the settings screen against a stub server started per test. home builds a fresh main
 * screen. open clicks the settings menu item and builds SettingActivity from the intent that click
 * started. meTab picks out the user or photographer tab, and get reads a raw response from the
 * stub server over HTTP. The cases cover logging out, editing alias, gender and avatar and seeing
 * them on the server and in the main header, an avatar upload lost to the network, the feedback
 * link, and switching between user and photographer mode. tearDown logs out of the chat service
 * after every test, so a session opened in one test does not reach the next.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.feedback.ThreadActivity;
import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.fragments.PhotographerFragment;
import com.fendalio.pai.fragments.UserFragment;
import com.fendalio.pai.fragments.UserFragmentTest;
import com.fendalio.pai.utils.AVOSCloudUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private PhotoServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        AVOSCloudUtils.AVIMLogout();
    }

    @Test
    public void logOutRevokesTokenAndClearsSessionChatAndTheLastUsersPage() throws Exception {
        Backend.logIn("13800000001", "123456");
        AVOSCloudUtils.AVIMLogin();
        UserUtils.saveSearchHistory("大理");
        // An authenticated request whose reply says success while the token is valid and failure
        // once it is revoked; the same URL is checked before and after logout.
        String orders = "/service/order/created/by/1/?t=" + UserUtils.getToken();
        assertTrue(get(orders).contains("\"success\""));
        // A first home screen is built as user 1 and left until its liked list shows 鼓浪屿的夏天. This
        // gives the rebuilt home something of the last user that it must not keep.
        View liked = meTab(home()).getView();
        Backend.idleUntil(() -> UserFragmentTest.shows((ListView) liked.findViewById(R.id.square_list), "鼓浪屿的夏天"));
        UserUtils.setisUserMode(false); // the photographer's mode, as settings switch it
        MainActivity main = home();
        SettingActivity settings = open(main);
        settings.findViewById(R.id.bt_logout).performClick();
        assertTrue(settings.isFinishing());
        // Delivers settings' result to the main screen as the system would on finish; that result
        // is what makes main finish and start a fresh home.
        shadowOf(main).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
        assertTrue(main.isFinishing());
        // Session data is cleared in the background, so the test waits for the user id to become
        // empty.
        Backend.idleUntil(() -> UserUtils.getUserId().isEmpty());
        assertEquals("", UserUtils.getToken());
        assertEquals("", UserUtils.getSearchHistory());
        assertNull(ChatManager.getInstance().getSelfId());
        // Logout marks the push installation as no longer available.
        assertEquals("0", LoginActivityTest.installation().get("available"));
        // The same orders request now fails, so the token was revoked on the server, not only
        // forgotten locally.
        assertTrue(get(orders).contains("\"failure\""));

        // the rebuilt home keeps nothing of the last user; the next one gets a user's settings
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View me = meTab(main).getView();
        assertTrue(meTab(main) instanceof UserFragment);
        assertEquals("", ((TextView) me.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.iv_usersex).getVisibility());
        // Runs any pending main-looper work, such as a list load, before checking that the old
        // liked album is absent.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserFragmentTest.shows((ListView) me.findViewById(R.id.square_list), "鼓浪屿的夏天"));
        Backend.logIn("13800000003", "123456");
        assertEquals("成为旅拍摄影师", ((TextView) open(main).findViewById(R.id.tv_photographer)).getText().toString());
    }

    @Test
    public void aliasGenderAndAvatarReachServerAndHeader() throws Exception {
        Backend.logIn("13800000003", "123456");
        MainActivity main = home();
        SettingActivity settings = open(main);
        EditText alias = (EditText) settings.findViewById(R.id.etv_alias);
        settings.findViewById(R.id.relativeLayout2).performClick();
        // A one-character alias is refused with the msg_input_correct_alias toast, and the screen
        // stays open.
        alias.setText("美");
        shadowOf(settings).clickMenuItem(R.id.action_save);
        assertEquals(settings.getString(R.string.msg_input_correct_alias), ShadowToast.getTextOfLatestToast());
        alias.setText("新昵称");
        settings.findViewById(R.id.male).performClick();
        LoginActivityTest.pickFromGallery(settings, settings.findViewById(R.id.relativeLayout));
        // getFilePath becomes non-null once the picked and clipped avatar file exists; saving
        // before that would send no avatar.
        Backend.idleUntil(() -> settings.getFilePath() != null);
        shadowOf(settings).clickMenuItem(R.id.action_save);
        Backend.idleUntil(() -> settings.isFinishing());

        JSONObject me = server.user("3");
        assertEquals("新昵称", me.getString("user_alias"));
        // Choosing male is stored as gender 2.
        assertEquals(2, me.getInt("gender"));
        String avatar = me.getString("avatar_url");
        assertTrue(avatar, avatar.startsWith("http://bucket.example/"));
        assertNotNull(server.file(avatar.substring("http://bucket.example/".length())));

        View header = meTab(main).getView();
        assertEquals("新昵称", ((TextView) header.findViewById(R.id.tv_username)).getText().toString());
        ImageView sex = (ImageView) header.findViewById(R.id.iv_usersex);
        // The header's sex icon must come from the mipmap.male resource.
        assertEquals(R.mipmap.male, shadowOf(sex.getDrawable()).getCreatedFromResId());
        final ImageView face = (ImageView) header.findViewById(R.id.iv_user_avatar);
        // the clipped avatar is the square 200x200 centre of the 300x200 pick; the seed's is 120x80.
        // Volley's ImageLoader hands out its answers 100 ms later on the main looper's clock.
        Backend.idleUntil(() -> later() && face.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) face.getDrawable()).getBitmap().getHeight() == 200);
        // A width of 200 as well as a height of 200 shows the square clip arrived, not the 120x80
        // seed.
        assertEquals(200, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void anAvatarUploadLostToTheNetworkKeepsTheSettingsOpen() throws Exception {
        Backend.logIn("13800000003", "123456");
        SettingActivity settings = open(home());
        LoginActivityTest.pickFromGallery(settings, settings.findViewById(R.id.relativeLayout));
        Backend.idleUntil(() -> settings.getFilePath() != null);
        System.setProperty("fendalio.server", "127.0.0.1:1"); // the network drops before the upload
        shadowOf(settings).clickMenuItem(R.id.action_save);
        Backend.idleUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("fendalio.server", "127.0.0.1:" + server.getPort());
        // A failed upload leaves settings open, so the edits are not lost.
        assertFalse(settings.isFinishing());
    }

    @Test
    public void feedbackOpensTheFeedbackScreen() {
        Backend.logIn("13800000003", "123456");
        SettingActivity settings = open(home());
        settings.findViewById(R.id.rly_feed).performClick();
        assertEquals(ThreadActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photographerSwitchesBetweenUserAndPhotographerMode() {
        Backend.logIn("13800000001", "123456");
        MainActivity main = home();
        assertTrue(meTab(main) instanceof UserFragment);
        SettingActivity settings = open(main);
        assertEquals("切换摄影师模式", ((TextView) settings.findViewById(R.id.tv_photographer)).getText().toString());
        // In photographer mode this row switches mode. It finishes both settings and main, and
        // main starts a new home, which is built next.
        settings.findViewById(R.id.rly_become_photographer).performClick();
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // After the switch the me tab is the photographer fragment; the second switch turns it
        // back.
        assertTrue(meTab(main) instanceof PhotographerFragment);

        settings = open(main);
        assertEquals("切换用户模式", ((TextView) settings.findViewById(R.id.tv_photographer)).getText().toString());
        settings.findViewById(R.id.rly_become_photographer).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(meTab(main) instanceof UserFragment);
    }

    /**
     * Always returns true so it can lead an && condition. Its work is the side effect of moving
     * the main looper's clock on 100 ms on each poll, which releases delayed deliveries.
     */
    private static boolean later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return true;
    }

    private MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Settings as the main menu opens them. */
    private SettingActivity open(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first fragment that is a UserFragment or PhotographerFragment, or null. Null
     * entries in the list fail instanceof and are skipped.
     */
    private Fragment meTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserFragment || f instanceof PhotographerFragment) {
                return f;
            }
        }
        return null;
    }

    private String get(String path) throws Exception {
        // The \A delimiter makes the whole body one token. next() throws NoSuchElementException if
        // the body is empty.
        return new Scanner(new URL("http://127.0.0.1:" + server.getPort() + path).openStream(), "UTF-8")
                .useDelimiter("\\A").next();
    }
}
