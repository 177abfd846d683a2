/*
 * Robolectric tests of the three-page album wizard AddAlbumActivity against the stub backend,
 * logged in as the seeded user 3. Helpers drive the screens each page starts: open builds whatever
 * activity a row tap started, edit and pickFromList fill field and list screens, and pick feeds a
 * gallery result into a photo cell. stepOne and stepTwo fill the first two pages in order,
 * optionally checking the validation toasts on the way. The tests then publish from page three,
 * double-tap and break the upload on page two, or publish from the preview, and check the album
 * the server stored.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.components.PagingViewPager;
import com.fendalio.pai.fragments.AddAlbumStepOneFragment;
import com.fendalio.pai.fragments.AddAlbumStepThreeFragment;
import com.fendalio.pai.fragments.AddAlbumStepTwoFragment;
import com.fendalio.pai.fragments.CityFragment;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class AddAlbumActivityTest {
    /**
     * The stub server, used to read back the stored albums, users and uploaded files.
     */
    private PhotoServer server;
    private String uid;
    private AddAlbumActivity aa;
    /**
     * A file Uri to a 300 by 200 PNG in the app cache dir, returned as every gallery pick.
     */
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // The logged-in user's id, compared later with the stored album's author_id and used to
        // look up the user's status.
        uid = Backend.logIn("13800000003", "123456").getString("user_id");
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        // The image is all black; only a readable file is needed.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", f);
        photo = Uri.fromFile(f);
        aa = Robolectric.buildActivity(AddAlbumActivity.class).setup().get();
    }

    /** The view of the wizard page (or location page) of the given class. */
    static View page(FragmentActivity a, Class<?> c) {
        // The wizard pages live as child fragments of the activity's top-level fragments, so both
        // levels are searched; an AssertionError naming the class is thrown when none match.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            for (Fragment g : f.getChildFragmentManager().getFragments())
                if (c.isInstance(g)) return g.getView();
        throw new AssertionError(c);
    }

    /** Taps a row of page p and returns the screen it starts, built from the started intent. */
    private <T extends Activity> T open(View p, int row, Class<T> c) {
        // The row starts a screen through aa; the intent is consumed here and checked against the
        // expected class before that screen is built.
        p.findViewById(row).performClick();
        Intent i = shadowOf(aa).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Types the text into the field screen, saves through its menu and requires that the screen
     * then finishes.
     */
    private void edit(View p, int row, Class<? extends FieldEditActivity> c, String text) {
        FieldEditActivity e = open(p, row, c);
        ((EditText) e.findViewById(R.id.etv_field)).setText(text);
        shadowOf(e).clickMenuItem(R.id.action_save);
        assertTrue(e.isFinishing());
    }

    /**
     * Waits for the list's adapter because the choices may load after setup, then taps the row at
     * index and requires the screen to finish.
     */
    private void pickFromList(View p, int row, Class<? extends ListSelectActivity> c, int index) {
        final ListSelectActivity s = open(p, row, c);
        final ListView lv = (ListView) s.findViewById(R.id.lv_select);
        Backend.idleUntil(() -> lv.getAdapter() != null);
        shadowOf(lv).performItemClick(index);
        assertTrue(s.isFinishing());
    }

    private void stepOne(boolean checks) {
        View one = page(aa, AddAlbumStepOneFragment.class);
        // Type row 0 and style row 1 turn into 婚纱 and 日系, as asserted below.
        pickFromList(one, R.id.rly_album_type, TypeSelectActivity.class, 0);
        pickFromList(one, R.id.rly_album_style, StyleSelectActivity.class, 1);
        // With area and cost still empty, next must show the fill-in toast and stay on the page.
        if (checks) {
            one.findViewById(R.id.btn_next).performClick();
            assertEquals("请填写完整!", ShadowToast.getTextOfLatestToast());
        }
        LocationSelectActivity ls = open(one, R.id.rly_album_area, LocationSelectActivity.class);
        ListView provinces = (ListView) ls.findViewById(R.id.listview_province);
        // The province row is found by the index of 河北 in LocationSelectActivity.mProvinceDatas.
        shadowOf(provinces).performItemClick(java.util.Arrays.asList(LocationSelectActivity.mProvinceDatas).indexOf("河北"));
        // Idling lets the city list for the chosen province appear before it is tapped.
        shadowOf(ls.getMainLooper()).idle();
        // CityFragment.mListView is static; its first row gives 石家庄.
        shadowOf(CityFragment.mListView).performItemClick(0);
        assertTrue(ls.isFinishing());
        edit(one, R.id.rly_album_cost, CostEditActivity.class, "300");
        assertEquals("婚纱", ((TextView) one.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("日系", ((TextView) one.findViewById(R.id.tv_style)).getText().toString());
        assertEquals("河北  石家庄", ((TextView) one.findViewById(R.id.tv_location)).getText().toString());
        // A cost of 300 is shown as "￥ 300".
        assertEquals("￥ 300", ((TextView) one.findViewById(R.id.tv_pee)).getText().toString());
        one.findViewById(R.id.btn_next).performClick();
        // Page index 1 is step two.
        assertEquals(1, ((PagingViewPager) aa.findViewById(R.id.vp_add_album)).getCurrentItem());
        assertEquals("还有两步", aa.getSupportActionBar().getTitle());
    }

    /** Taps grid cell i and picks the photo in the gallery; the cover goes through the clip screen. */
    private void pick(int i) {
        // Tapping a cell must start an ACTION_GET_CONTENT pick, which is answered with the cached
        // PNG.
        AdapterView<?> grid = (AdapterView<?>) page(aa, AddAlbumStepTwoFragment.class).findViewById(R.id.gv_photo);
        shadowOf(grid).performItemClick(i);
        Intent gallery = shadowOf(aa).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(aa).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // Cell 0 is the cover: its pick opens the clip screen, whose confirmed result is handed
        // back to aa.
        if (i == 0) {
            Intent clip = shadowOf(aa).getNextStartedActivity();
            ClipPictureActivity c = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
            c.findViewById(R.id.btn_clip_confirm).performClick();
            shadowOf(aa).receiveResult(clip, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        }
        // Done once the static pathsList holds a path for cell i.
        Backend.idleUntil(() -> AddAlbumStepTwoFragment.pathsList[i] != null);
    }

    private void stepTwo(boolean checks) {
        View two = page(aa, AddAlbumStepTwoFragment.class);
        // The photo grid has 12 cells.
        assertEquals(12, ((AdapterView<?>) two.findViewById(R.id.gv_photo)).getChildCount());
        // Only cells 1 to 8: eight photos and no cover yet.
        for (int i = 1; i <= 8; i++) pick(i);
        // With no caption or description set, next must ask for them.
        if (checks) {
            two.findViewById(R.id.btn_next).performClick();
            assertEquals("请填写专辑标题与专辑描述", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) two.findViewById(R.id.etv_caption)).setText("海边");
        ((EditText) two.findViewById(R.id.etv_description)).setText("夏天的海");
        // With eight photos next asks for nine; with a ninth photo but no cover, it asks for the
        // cover.
        if (checks) {
            two.findViewById(R.id.btn_next).performClick();
            assertEquals("专辑图片至少为9张", ShadowToast.getTextOfLatestToast());
            pick(9);
            two.findViewById(R.id.btn_next).performClick();
            assertEquals("请为专辑添加封面图片", ShadowToast.getTextOfLatestToast());
        }
        pick(0);
        two.findViewById(R.id.btn_next).performClick();
        // Next uploads the photos before turning to page index 2, so this waits rather than checks
        // at once.
        Backend.idleUntil(() -> ((PagingViewPager) aa.findViewById(R.id.vp_add_album)).getCurrentItem() == 2);
        assertEquals("一步之遥", aa.getSupportActionBar().getTitle());
    }

    @Test
    public void createsAlbumInThreeStepsAndPublishes() throws Exception {
        stepOne(true);
        stepTwo(true);
        // back to step two and on again: step one keeps its choices, the photos are uploaded anew
        aa.onBackPressed();
        View two = page(aa, AddAlbumStepTwoFragment.class);
        Backend.idleUntil(() -> ((PagingViewPager) aa.findViewById(R.id.vp_add_album)).getCurrentItem() == 1);
        two.findViewById(R.id.btn_next).performClick();
        Backend.idleUntil(() -> ((PagingViewPager) aa.findViewById(R.id.vp_add_album)).getCurrentItem() == 2);
        View three = page(aa, AddAlbumStepThreeFragment.class);
        edit(three, R.id.rly_shoot_decice, DeviceEditActivity.class, "单反");
        edit(three, R.id.rly_shoot_duration, ShootDurationActivity.class, "2.5");
        edit(three, R.id.rly_photo_amount, PhotosAmountActivity.class, "40");
        edit(three, R.id.rly_appointment, AppointmentActivity.class, "3");
        // Toggling the switch makes the stored pg_negative 1.
        three.findViewById(R.id.sw_negative).performClick();
        // The real token is kept and replaced by one the server rejects, so the first post must
        // end in the login toast with the wizard still open.
        String token = UserUtils.getToken();
        UserUtils.saveToken("expired");
        three.findViewById(R.id.btn_post_album).performClick();
        Backend.idleUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(aa.isFinishing());
        UserUtils.saveToken(token);
        three.findViewById(R.id.btn_post_album).performClick();
        Backend.idleUntil(() -> aa.isFinishing());
        // Publishing finishes the wizard with result code 666.
        assertEquals(666, shadowOf(aa).getResultCode());

        // The newest album on the server is the one just published.
        JSONObject album = server.albums().getJSONObject(server.albums().length() - 1);
        assertEquals(uid, album.getString("author_id"));
        assertEquals("海边", album.getString("caption"));
        assertEquals("300", album.getString("price"));
        assertEquals("婚纱", album.getString("category"));
        assertEquals("日系", album.getString("style"));
        assertEquals("河北  石家庄", album.getString("pg_location"));
        assertEquals("单反", album.getString("pg_device"));
        assertEquals(2.5, album.getDouble("pg_duration"), 0.001);
        assertEquals(3, album.getInt("pg_appointment"));
        assertEquals(1, album.getInt("pg_negative"));
        // Nine items come from cells 1 to 9 picked in stepTwo(true).
        assertEquals(9, album.getJSONArray("album_items").length());
        // Stripping the CDN prefix from the cover URL gives the storage key, and a non-empty
        // stored file proves the cover was uploaded.
        String key = album.getString("cover_url").substring("http://cdn.example/".length());
        assertTrue(server.file(key).length > 0);
        // Publishing sets the status of both the album and its author to 1.
        assertEquals(1, album.getInt("status"));
        assertEquals(1, server.user(uid).getInt("status"));
    }

    @Test
    public void aDoubleTapOnNextUploadsOnceAndAFailedUploadStaysOnStepTwo() throws Exception {
        stepOne(false);
        View two = page(aa, AddAlbumStepTwoFragment.class);
        // Cells 0 to 8: a cover and eight photos, enough to pass step two.
        for (int i = 0; i <= 8; i++) pick(i);
        ((EditText) two.findViewById(R.id.etv_caption)).setText("海边");
        ((EditText) two.findViewById(R.id.etv_description)).setText("夏天的海");
        final PagingViewPager pager = (PagingViewPager) aa.findViewById(R.id.vp_add_album);
        two.findViewById(R.id.btn_next).performClick();
        // The second tap comes before the first upload is done.
        two.findViewById(R.id.btn_next).performClick();
        Backend.idleUntil(() -> pager.getCurrentItem() == 2);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        // One upload run: nine URLs for the nine photos, not a second batch.
        assertEquals(9, AddAlbumStepTwoFragment.UrlLists.size());

        aa.onBackPressed();
        System.setProperty("fendalio.server", "127.0.0.1:1"); // the upload host can't be reached
        // With the host unreachable, the upload fails with a retry toast, the pager stays on step
        // two and no progress dialog is left showing.
        two.findViewById(R.id.btn_next).performClick();
        Backend.idleUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, pager.getCurrentItem());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void previewsAndPublishesFromThePreview() throws Exception {
        stepOne(false);
        stepTwo(false);
        // The preview is started from step three and built from the intent it started.
        page(aa, AddAlbumStepThreeFragment.class).findViewById(R.id.btn_review).performClick();
        Intent i = shadowOf(aa).getNextStartedActivity();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, i).setup().get();
        assertEquals("海边", ((TextView) review.findViewById(R.id.album_title)).getText().toString());
        ViewGroup photos = (ViewGroup) review.findViewById(R.id.album_photp);
        // The preview shows the eight photos from cells 1 to 8; the cover is not among them.
        assertEquals(8, photos.getChildCount());
        photos.getChildAt(1).performClick();
        // Tapping the second photo asks the browser for index 1.
        assertEquals(1, shadowOf(review).getNextStartedActivity().getIntExtra("index", -1));
        review.findViewById(R.id.ll_album_relase).performClick();
        Backend.idleUntil(() -> review.isFinishing());
        // Passing the preview's result code back to aa makes the wizard finish as after a direct
        // publish.
        shadowOf(aa).receiveResult(i, shadowOf(review).getResultCode(), null);
        assertTrue(aa.isFinishing());
        assertEquals(666, shadowOf(aa).getResultCode());
        assertEquals("海边", server.albums().getJSONObject(server.albums().length() - 1).getString("caption"));
        assertEquals(1, server.user(uid).getInt("status"));
    }
}
