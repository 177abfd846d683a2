/*
 * Checks the photographer's me tab. It shows the name, three page tabs, and the album list with
 * each album's status, plus a create button that starts AddAlbumActivity. The profile page shows
 * origin, tags and story, and its edit icon starts PhotographerInfoEditActivity. setUp logs in as
 * the photographer, and the test leaves user mode before building MainActivity.
 */
package com.fendalio.pai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.AddAlbumActivity;
import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.ui.PhotographerInfoEditActivity;
import com.fendalio.pai.utils.UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotographerFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.logIn("13800000001", "123456");
    }

    /** The "me" tab of the home screen. */
    private static Fragment me(MainActivity main) {
        ViewPager vp = (ViewPager) main.findViewById(R.id.vp_main);
        // Relies on the app's adapter returning the fragment already shown at TAB_ME, since a
        // newly made one would have a null view.
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(MainActivity.TAB_ME);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsHeaderAlbumsWithStatusAndProfile() {
        UserUtils.setisUserMode(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View home = me(main).getView();
        // The name comes from the backend, so the test waits for it before reading any other
        // field.
        Backend.idleUntil(() -> text(home, R.id.tv_username).equals("林小摄"));
        // The sliding strip's first child holds one text view per page, in page order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("我的专辑", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("我的对话", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("我的资料", ((TextView) tabs.getChildAt(2)).getText().toString());

        final ListView albums = (ListView) home.findViewById(R.id.lv_my_album);
        Backend.idleUntil(() -> albums.getAdapter() != null);
        // Three albums for this photographer, each row showing its own status.
        assertEquals(3, albums.getAdapter().getCount());
        View row = albums.getAdapter().getView(0, null, albums);
        assertEquals("已发布", text(row, R.id.tv_status));
        home.findViewById(R.id.btn_create_album).performClick();
        assertEquals(AddAlbumActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tabs.getChildAt(2).performClick();
        // Runs the page switch the click posted, so the profile views are bound before they are
        // read.
        shadowOf(main.getMainLooper()).idle();
        assertEquals("来自云南  大理", text(home, R.id.tv_comefrom));
        // One child view per tag, three in all.
        assertEquals(3, ((ViewGroup) home.findViewById(R.id.author_tag_ly)).getChildCount());
        assertTrue(text(home, R.id.tv_autohr_story_content).startsWith("常驻大理"));

        home.findViewById(R.id.iv_edit).performClick();
        assertEquals(PhotographerInfoEditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
