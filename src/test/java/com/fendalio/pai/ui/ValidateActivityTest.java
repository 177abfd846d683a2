/*
 * Tests the photographer validation wizard, a paged view pager whose starting page follows the
 * account's progress on the stub server, for user 13800000003. As the tests show, page 1 means no
 * album yet, 2 an album submitted, 3 and 4 a passed review and the agreement step, 5 done, and 6 a
 * rejected album. postAlbum and review change the server state directly, in place of the album
 * wizard and of staff. open waits for the pager adapter before any page is read. click presses a
 * button in a given page fragment, found through AddAlbumActivityTest.page, and returns the
 * activity-for-result that the press started.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.components.PagingViewPager;
import com.fendalio.pai.fragments.ValidateFailFragment;
import com.fendalio.pai.fragments.ValidateStepOneDoneFragment;
import com.fendalio.pai.fragments.ValidateStepThreeDoneFragment;
import com.fendalio.pai.fragments.ValidateStepThreeFragment;
import com.fendalio.pai.fragments.ValidateStepTwoDoneFragment;
import com.fendalio.pai.fragments.ValidateStepTwoFragment;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class ValidateActivityTest {
    private PhotoServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // Kept for the admin review path and for reading this user's record on the server.
        uid = Backend.logIn("13800000003", "123456").getString("user_id");
    }

    /** An album as the wizard posts it (the wizard itself: AddAlbumActivityTest). */
    private void postAlbum() throws Exception {
        Backend.post("/service/album/new/?t=" + UserUtils.getToken(),
                new JSONObject().put("caption", "海边").put("price", "300"));
    }

    /** Staff's review of the user's album. */
    private void review(String status) {
        // The status value is the staff decision: 8 leads to the passed pages (3 onward), 2 to the
        // fail page (6).
        Backend.post("/admin/review/" + uid + "?status=" + status, new JSONObject());
    }

    private ValidateActivity open(Intent i) {
        ValidateActivity va = Robolectric.buildActivity(ValidateActivity.class, i).setup().get();
        final PagingViewPager vp = (PagingViewPager) va.findViewById(R.id.vp_validate);
        // The adapter is set only after the account's progress has loaded, so the current item
        // means nothing before then.
        Backend.idleUntil(() -> vp.getAdapter() != null);
        return va;
    }

    private static int page(ValidateActivity va) {
        return ((PagingViewPager) va.findViewById(R.id.vp_validate)).getCurrentItem();
    }

    private static String info(ValidateActivity va, Class<?> page) {
        return ((TextView) AddAlbumActivityTest.page(va, page).findViewById(R.id.tv_validate_info)).getText().toString();
    }

    private static IntentForResult click(ValidateActivity va, Class<?> page, int button) {
        AddAlbumActivityTest.page(va, page).findViewById(button).performClick();
        // Consumes the started intent; null if the press started nothing for a result.
        return shadowOf(va).getNextStartedActivityForResult();
    }

    @Test
    public void userValidatesAgreesAndBecomesPhotographer() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("成为旅拍摄影师", ((TextView) settings.findViewById(R.id.tv_photographer)).getText().toString());
        settings.findViewById(R.id.rly_become_photographer).performClick();
        ValidateActivity va = open(shadowOf(settings).getNextStartedActivity());
        // A user with no album starts on page 1.
        assertEquals(1, page(va));
        IntentForResult create = click(va, ValidateStepOneDoneFragment.class, R.id.btn_create_album);
        // Album creation is started for a result with request code 233.
        assertEquals(233, create.requestCode);
        assertEquals(AddAlbumActivity.class.getName(), create.intent.getComponent().getClassName());

        postAlbum();
        // The album is already posted, so on result 666 the server reports status 1 and the wizard
        // moves to page 2.
        shadowOf(va).receiveResult(create.intent, 666, null);
        assertEquals(2, page(va));
        assertTrue(info(va, ValidateStepTwoFragment.class).startsWith("专辑已提交"));
        assertEquals(1, server.user(uid).getInt("status"));
        // Back on page 2 finishes the wizard. Reopening without extras lands on page 2 again, from
        // the server state alone.
        va.onBackPressed();
        assertTrue(va.isFinishing());
        assertEquals(2, page(open(null)));

        review("8");
        va = open(null);
        assertEquals(3, page(va));
        // Next moves from page 3 to 4; back then returns to 3 instead of closing.
        click(va, ValidateStepTwoDoneFragment.class, R.id.btn_validate_next);
        assertEquals(4, page(va));
        va.onBackPressed();
        assertEquals(3, page(va));
        click(va, ValidateStepTwoDoneFragment.class, R.id.btn_validate_next);
        View passed = AddAlbumActivityTest.page(va, ValidateStepThreeFragment.class);
        assertNotNull(LoginActivityTest.withText(passed, "专辑已通过审核，请阅读并同意摄影师协议"));
        assertEquals("查看摄影师协议", ((TextView) passed.findViewById(R.id.btn_view_profile)).getText().toString());
        IntentForResult agreement = click(va, ValidateStepThreeFragment.class, R.id.btn_view_profile);
        // The agreement screen is started for a result with request code 215.
        assertEquals(215, agreement.requestCode);

        PhotographerAgreementActivity pa = Robolectric.buildActivity(PhotographerAgreementActivity.class,
                agreement.intent).setup().get();
        pa.findViewById(R.id.btn_agree).performClick();
        Backend.idleUntil(pa::isFinishing);
        // Agreeing sets status 16 and type photographer on the server. The wait covers the
        // background request that finishes after the screen does.
        Backend.idleUntil(() -> server.user(uid).optInt("status") == 16);
        assertEquals("photographer", server.user(uid).getString("type"));
        // Passing on the agreement screen's result code moves the wizard to its final page 5.
        shadowOf(va).receiveResult(agreement.intent, shadowOf(pa).getResultCode(), null);
        assertEquals(5, page(va));
        assertEquals("恭喜你成为旅拍摄影师", info(va, ValidateStepThreeDoneFragment.class));
        // The local photographer flag is set only by the final next press, not by agreeing.
        assertFalse(UserUtils.isPhotographer());
        click(va, ValidateStepThreeDoneFragment.class, R.id.btn_validate_next);
        Backend.idleUntil(UserUtils::isPhotographer);
        assertTrue(va.isFinishing());

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("切换摄影师模式", ((TextView) settings.findViewById(R.id.tv_photographer)).getText().toString());
    }

    @Test
    public void agreeingWithoutNetworkKeepsTheAgreementOpen() {
        PhotographerAgreementActivity pa = Robolectric.buildActivity(PhotographerAgreementActivity.class).setup().get();
        System.setProperty("fendalio.server", "127.0.0.1:1"); // no network
        pa.findViewById(R.id.btn_agree).performClick();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(pa.isFinishing());
        // With no network the agreement stays open, and the result code is not 216, the one the
        // wizard test passes on after agreeing.
        assertNotEquals(216, shadowOf(pa).getResultCode());
    }

    @Test
    public void rejectedAlbumShowsTheFailPageWithANewAlbum() throws Exception {
        postAlbum();
        review("2");
        ValidateActivity va = open(null);
        // A review status of 2 opens the wizard on the fail page, which offers a new album with
        // the same request code 233.
        assertEquals(6, page(va));
        IntentForResult create = click(va, ValidateFailFragment.class, R.id.btn_create_album);
        assertEquals(233, create.requestCode);
        va.onBackPressed();
        assertTrue(va.isFinishing());
    }
}
