/*
 * Exercises LoginActivity as MainActivity's login menu item opens it. Its LoginFragment pager
 * holds the reset page (0), the login page (1), the sign-up code page (2), the sign-up details
 * page (3) and the final page (4). The tests cover several cases: a login stored in UserUtils,
 * ChatManager, the installation row and the action bar; local and server refusals; sign-up with a
 * code countdown and an avatar upload that first fails and then succeeds; and a password reset.
 * The helpers type and click address views by page index through the pager's adapter, and none of
 * them wait. Callers wait with Backend.idleUntil where a server reply is involved.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.fendalio.pai.Backend;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.controller.ChatManager;
import com.fendalio.pai.fragments.LoginFragment;
import com.fendalio.pai.utils.AVOSCloudUtils;
import com.fendalio.pai.utils.UrlUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PhotoServer server;
    /**
     * Kept after setUp so that tests can check main's action bar once the login screen has
     * finished.
     */
    private MainActivity main;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = Backend.start();
        // Logs out of IM before any screen is built, so no chat session from an earlier run is
        // active during setUp.
        AVOSCloudUtils.AVIMLogout();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-thread work before the login menu item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.action_login);
        // LoginActivity is built from the intent that main actually started, so it gets whatever
        // extras main passes.
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        AVOSCloudUtils.AVIMLogout();
    }

    @Test
    public void logInStoresSessionLogsInChatAndShowsUserInMenu() {
        // The pager opens on the login page, index 1, and the action bar offers the login item
        // before login.
        assertEquals(1, pager().getCurrentItem());
        assertNotNull(withText(main.findViewById(R.id.action_bar), "登录"));
        logIn("13800000003", "123456");
        Backend.idleUntil(() -> login.isFinishing());
        // A successful login has to fill every place the app keeps the user: the UserUtils
        // session, the chat client's own id, and the userId on this device's installation row.
        assertEquals("3", UserUtils.getUserId());
        assertFalse(UserUtils.getToken().isEmpty());
        assertEquals("小美", UserUtils.getUserAlias());
        assertEquals("3", ChatManager.getInstance().getSelfId());
        assertEquals("3", installation().get("userId"));
        assertNotNull(withText(main.findViewById(R.id.action_bar), "小美"));
    }

    @Test
    public void logInRefusalsShowTheirMessages() {
        // This mobile number has ten digits, and the empty password below is refused as well. Both
        // refusals come as toasts at once, without waiting for a server.
        logIn("1380000000", "123456");
        assertEquals(login.getString(R.string.msg_input_right_mobile_number), ShadowToast.getTextOfLatestToast());
        logIn("13800000003", "");
        assertEquals(login.getString(R.string.msg_input_right_password), ShadowToast.getTextOfLatestToast());
        logIn("13800000003", "654321");
        // The wrong password is rejected by the server, so the test waits for its toast. The
        // screen must stay open with no session stored.
        Backend.idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(UserUtils.isLogin());
    }

    @Test
    public void signUpWithCodeAliasPasswordAndAvatarEndsLoggedIn() throws Exception {
        click(1, R.id.btn_singup);
        assertEquals(2, pager().getCurrentItem());
        type(2, R.id.et_signup_code_mobile, "13900000000");
        click(2, R.id.ll_signup_code_get);
        // Once the code is requested, the button shows a 60-second countdown and stops taking
        // clicks until the countdown ends.
        shadowOf(Looper.getMainLooper()).idle();
        TextView countdown = (TextView) page(2).findViewById(R.id.tv_sign_code_get);
        assertEquals("60秒后重新获取", countdown.getText().toString());
        assertFalse(page(2).findViewById(R.id.ll_signup_code_get).isClickable());
        // A non-empty verify token shows that the server has answered the code request.
        Backend.idleUntil(() -> !UserUtils.getVerifyToken().isEmpty());
        // Advances the looper clock by 60 seconds, which runs the countdown to its end; the button
        // text resets and the button becomes clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", countdown.getText().toString());
        assertTrue(page(2).findViewById(R.id.ll_signup_code_get).isClickable());

        // Next with no code entered is refused locally with a toast.
        click(2, R.id.btn_signup_next);
        assertEquals(login.getString(R.string.msg_input_code), ShadowToast.getTextOfLatestToast());
        // Types the code that the server last issued for this number.
        type(2, R.id.et_signup_code, server.lastVerifyCode("13900000000"));
        click(2, R.id.btn_signup_next);
        Backend.idleUntil(() -> pager().getCurrentItem() == 3);

        type(3, R.id.et_signup_detail_password, "abc123");
        click(3, R.id.btn_signup_done);
        // With only a password typed, Done is refused for the missing alias.
        assertEquals(login.getString(R.string.msg_input_alias), ShadowToast.getTextOfLatestToast());
        pickFromGallery(login, page(3).findViewById(R.id.iv_singup_detail_avatar));
        Backend.idleUntil(() -> login.getFilePath() != null);
        type(3, R.id.et_signup_detail_nickname, "新用户");
        // The server property is saved here and restored right after the failure toast, so the
        // second tap on Done reaches the server and succeeds.
        String host = System.getProperty("fendalio.server");
        System.setProperty("fendalio.server", "127.0.0.1:1"); // the upload host is out of reach
        click(3, R.id.btn_signup_done);
        Backend.idleUntil(() -> login.getString(R.string.msg_try_agian_later).equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("fendalio.server", host);
        // A failed upload leaves the user on the details page.
        assertEquals(3, pager().getCurrentItem());
        click(3, R.id.btn_signup_done);
        Backend.idleUntil(() -> pager().getCurrentItem() == 4);

        // The stored user must carry the alias and an avatar URL under the expected prefix. The
        // file must be retrievable from the server by the key that follows that prefix.
        JSONObject user = server.user(UserUtils.getUserId());
        assertEquals("新用户", user.getString("user_alias"));
        String avatar = user.getString("avatar_url");
        assertTrue(avatar, avatar.startsWith("http://avatars.example/"));
        assertNotNull(server.file(avatar.substring("http://avatars.example/".length())));
        // A non-null login with the new password shows that the account was created with it.
        assertNotNull(server.login("13900000000", "abc123"));
        assertTrue(UserUtils.isLogin());
        click(4, R.id.btn_signup_finish);
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        click(1, R.id.lly_forget_passwd);
        // Forgot-password moves the pager to page 0, the reset page.
        assertEquals(0, pager().getCurrentItem());
        type(0, R.id.et_signup_code_mobile, "13800000003");
        click(0, R.id.ll_signup_code_get);
        Backend.idleUntil(() -> !UserUtils.getVerifyToken().isEmpty());
        type(0, R.id.et_reset_password, "n3wpass");
        type(0, R.id.et_confirmation_password, "n3wpass");
        // The wrong code is tried first. It has to be refused with a toast, keep the pager on page
        // 0 and leave the old password working.
        type(0, R.id.et_signup_code, "12345");
        click(0, R.id.btn_signup_next);
        Backend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, pager().getCurrentItem());
        assertNotNull(server.login("13800000003", "123456"));
        type(0, R.id.et_signup_code, server.lastVerifyCode("13800000003"));
        click(0, R.id.btn_signup_next);
        // After a correct reset the pager returns to the login page, and the new password logs in.
        Backend.idleUntil(() -> pager().getCurrentItem() == 1);
        logIn("13800000003", "n3wpass");
        Backend.idleUntil(() -> login.isFinishing());
        assertEquals("3", UserUtils.getUserId());
    }

    private ViewPager pager() {
        // The pager comes from the LoginFragment hosted in fl_login.
        return ((LoginFragment) login.getSupportFragmentManager().findFragmentById(R.id.fl_login)).getViewPager();
    }

    private View page(int i) {
        // Each page's views are reached through the fragment that the adapter's getItem(i)
        // returns.
        return ((FragmentPagerAdapter) pager().getAdapter()).getItem(i).getView();
    }

    private void type(int page, int id, String text) {
        ((EditText) page(page).findViewById(id)).setText(text);
    }

    private void click(int page, int id) {
        page(page).findViewById(id).performClick();
    }

    /**
     * Fills both fields on page 1 and taps login. It does not wait, so callers decide whether to
     * expect a local toast or a server reply.
     */
    private void logIn(String mobile, String password) {
        type(1, R.id.et_login_mobile, mobile);
        type(1, R.id.et_login_password, password);
        click(1, R.id.btn_login);
    }

    /** This device's _Installation row as the LeanCloud stand-in holds it. */
    static AVObject installation() {
        // The one-element array lets the anonymous callback hand the fetched row back; the test
        // then waits until the row has been set.
        final AVObject[] row = new AVObject[1];
        new AVQuery<AVObject>("_Installation").getInBackground(AVInstallation.getCurrentInstallation().getObjectId(),
                new GetCallback<AVObject>() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        row[0] = object;
                    }
                });
        Backend.idleUntil(() -> row[0] != null);
        return row[0];
    }

    /**
     * Taps avatar, then in its dialog "从相册选择", a 300x200 JPEG from the gallery and the clip screen's confirm;
     * returns once the upload token that the tap asks for has been answered.
     */
    static void pickFromGallery(Activity activity, View avatar) throws Exception {
        // Records whether any finished request had exactly the upload-token URL. The |= keeps the
        // flag true once it has been seen, while other requests finish too.
        final String tokenUrl = UrlUtils.getTokenUrl(0);
        final boolean[] token = new boolean[1];
        FendaLioApplication.getRequestQueue().addRequestFinishedListener(r -> token[0] |= r.getUrl().equals(tokenUrl));
        avatar.performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        // The avatar dialog's gallery choice is expected to start an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Writes a real 300x200 JPEG at quality 90 into the cache directory, so the returned file
        // URI points to a decodable image.
        File jpeg = new File(activity.getCacheDir(), "gallery.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The gallery result carrying the file URI makes the activity start the clip screen, which
        // is read next.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        Intent clip = shadowOf(activity).getNextStartedActivity();
        ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
        clipper.findViewById(R.id.btn_clip_confirm).performClick();
        // Hands the clip screen's own result code and intent back to the activity that started it.
        shadowOf(activity).receiveResult(clip, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
        Backend.idleUntil(() -> token[0]);
    }

    /** The view under root showing text, or null. */
    public static View withText(View root, String text) {
        // Searches depth first: the root itself is tested, then each child in order, and the first
        // match is returned. A view that is not a ViewGroup and does not match ends the loop at
        // once and gives null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
