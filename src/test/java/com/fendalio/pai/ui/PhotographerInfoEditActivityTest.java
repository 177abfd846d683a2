/*
 * Robolectric tests that drive the photographer profile editor against a stub server started for
 * each test. setUp logs in account 13800000001, turns user mode off, builds the main screen, waits
 * for the residence to load, and opens the editor from the edit icon. Each child screen (location,
 * tags, description, picture clip) is built from the intent the editor started. Saving is then
 * checked in the stub server's user record and in UserUtils. Network loss is simulated by pointing
 * the "fendalio.server" system property at an unreachable port and restoring it afterwards.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.utils.DensityUtils;
import com.fendalio.pai.utils.UserUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class PhotographerInfoEditActivityTest {
    /**
     * Stub backend; the tests read the saved user record and the uploaded background file back
     * from it.
     */
    private PhotoServer server;
    private PhotographerInfoEditActivity edit;

    @Before
    public void setUp() {
        server = Backend.start();
        Backend.logIn("13800000001", "123456");
        // Set before MainActivity is built, so the main screen comes up in photographer mode with
        // the edit icon the test clicks.
        UserUtils.setisUserMode(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without this wait the editor could open before the residence has arrived; the first test
        // expects it to show "云南  大理".
        Backend.idleUntil(() -> UserUtils.getResidence().length() > 0);
        main.findViewById(R.id.iv_edit).performClick();
        // The editor is built from the exact intent the edit icon started, so it gets whatever
        // extras the main screen attached.
        edit = Robolectric.buildActivity(PhotographerInfoEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks a row of the editor, takes the intent that click started, checks it targets class c,
     * and builds that screen from it. getNextStartedActivity consumes the intent, so each click
     * must be followed by exactly one such read.
     */
    private <T extends Activity> T open(int row, Class<T> c) {
        edit.findViewById(row).performClick();
        Intent i = shadowOf(edit).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the background row, picks a 600x300 PNG from the gallery and confirms the clip. */
    private void pickBackground() throws Exception {
        // The PNG is written with the desktop JVM's ImageIO, which Robolectric tests can use. A
        // fresh TYPE_INT_RGB image is all black, and 600x300 is wider than it is tall.
        File f = new File(edit.getCacheDir(), "gallery.png");
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", f);
        edit.findViewById(R.id.rly_setbg).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivity();
        // Stands in for the gallery by handing back a file Uri as the result of the picker intent.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Intent clip = shadowOf(edit).getNextStartedActivity();
        // The editor must mark this clip as a cover, not an avatar.
        assertTrue(clip.getBooleanExtra("isCover", false));
        ClipPictureActivity c = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
        c.findViewById(R.id.btn_clip_confirm).performClick();
        // Hands the clip screen's result code and data back to the editor, as onActivityResult
        // would receive them after a real finish.
        shadowOf(edit).receiveResult(clip, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    public void editsBackgroundResidenceTagsAndDescription() throws Exception {
        assertEquals("云南  大理", text(edit, R.id.tv_location));
        // Every tag is followed by one space, including the last.
        assertEquals("旅拍 婚纱 自然光 ", text(edit, R.id.tv_tags));

        pickBackground();

        LocationSelectActivity ls = open(R.id.rly_residence, LocationSelectActivity.class);
        // The row index is looked up in mProvinceDatas, so the test does not depend on where 北京
        // sits in the list.
        shadowOf((ListView) ls.findViewById(R.id.listview_province))
                .performItemClick(Arrays.asList(LocationSelectActivity.mProvinceDatas).indexOf("北京"));
        assertTrue(ls.isFinishing());
        assertEquals("北京", text(edit, R.id.tv_location));

        EditTagActivity tags = open(R.id.rly_tag, EditTagActivity.class);
        EditText typed = (EditText) tags.findViewById(R.id.etv_tag);
        // Worked trace: the start text "旅拍 婚纱 自然光 " has 10 chars. Appending 人像 and then a
        // full-width comma turns the typed word into a tag, giving "旅拍 婚纱 自然光 人像 ".
        typed.getText().append("人像");
        typed.getText().append("，");
        assertEquals("旅拍 婚纱 自然光 人像 ", typed.getText().toString());
        // Removes chars 3 to 5, the "婚纱 " tag and its space. A comma with nothing typed before it
        // stays in the text as-is, which the next assertion shows.
        typed.getText().delete(3, 6);
        typed.getText().append("，");
        assertEquals("旅拍 自然光 人像 ，", typed.getText().toString());
        shadowOf(tags).clickMenuItem(R.id.action_save);
        // Saving drops the stray comma, so only three tags reach the editor.
        assertEquals("旅拍 自然光 人像 ", text(edit, R.id.tv_tags));

        DescriptionEditActivity des = open(R.id.rly_description, DescriptionEditActivity.class);
        EditText field = (EditText) des.findViewById(R.id.etv_field);
        assertTrue(field.getText().toString().startsWith("常驻大理"));
        field.setText("新的描述");
        shadowOf(des).clickMenuItem(R.id.action_save);
        assertEquals("新的描述", text(edit, R.id.etv_description));

        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Save uploads and writes in the background; the editor finishing marks that the round
        // trip is done.
        Backend.idleUntil(() -> edit.isFinishing());
        JSONObject me = server.user("1");
        assertEquals("北京", me.getString("residence"));
        // Tags are stored as a JSON array in display order, without the separating spaces.
        assertEquals("[\"旅拍\",\"自然光\",\"人像\"]", me.getJSONArray("tags").toString());
        assertEquals("新的描述", me.getString("description"));
        String bg = me.getString("background_url");
        // Removing the CDN prefix leaves the file key the stub server stored the upload under; the
        // file must hold some bytes.
        assertTrue(server.file(bg.substring("http://bucket.cdn.example/".length())).length > 0);
        assertEquals(bg, UserUtils.getBackgroundUrl());
        assertEquals("北京", UserUtils.getResidence());
    }

    @Test
    public void residencePickedAfterRotation() {
        edit.findViewById(R.id.rly_residence).performClick();
        // recreate() destroys and rebuilds the location screen before the pick, so the pick must
        // still reach the editor after a configuration change.
        LocationSelectActivity ls = Robolectric.buildActivity(LocationSelectActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().recreate().get();
        shadowOf((ListView) ls.findViewById(R.id.listview_province))
                .performItemClick(Arrays.asList(LocationSelectActivity.mProvinceDatas).indexOf("北京"));
        assertTrue(ls.isFinishing());
        assertEquals("北京", text(edit, R.id.tv_location));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics
    public void aTagTypedWithoutACommaIsSavedAndChipsKeepTheirSize() {
        EditTagActivity tags = open(R.id.rly_tag, EditTagActivity.class);
        Editable typed = ((EditText) tags.findViewById(R.id.etv_tag)).getText();
        // Relies on the existing tags already being rendered as ImageSpan chips; with none,
        // indexing [0] throws.
        ImageSpan chip = typed.getSpans(0, typed.length(), ImageSpan.class)[0];
        // 16dp text between 2dp paddings: well under 40dp high
        assertTrue(((BitmapDrawable) chip.getDrawable()).getBitmap().getHeight() < DensityUtils.dip2px(40));
        // No comma follows, so the save itself must turn the pending text into a tag.
        typed.append("人像");
        shadowOf(tags).clickMenuItem(R.id.action_save);
        assertEquals("旅拍 婚纱 自然光 人像 ", text(edit, R.id.tv_tags));
    }

    @Test
    public void aBackgroundUploadLostToTheNetworkKeepsTheScreenOpen() throws Exception {
        pickBackground();
        System.setProperty("fendalio.server", "127.0.0.1:1"); // the network drops before the upload
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The upload fails in the background; the toast is the only sign that it has given up.
        Backend.idleUntil(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // Restored to the stub server's port so the rest of the run reaches the backend again.
        System.setProperty("fendalio.server", "127.0.0.1:" + server.getPort());
        assertFalse(edit.isFinishing());
    }
}
