/*
 * Checks the discover tab. Its grid lists topics with album counts, and tapping a topic's cover
 * opens DiscoverSquareActivity. That screen pages its albums ten at a time behind a footer and
 * starts the album screen for a tapped row. A second case checks that the covers get a height and
 * that no global-layout listener from DiscoverAdapter stays registered on the grid's view tree.
 * Both cases wait through SquareFragmentTest.settle until the app's request queue is empty.
 */
package com.fendalio.pai.fragments;

import static com.fendalio.pai.fragments.SquareFragmentTest.settle;
import static com.fendalio.pai.fragments.SquareFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.DiscoverAdapter;
import com.fendalio.pai.ui.DiscoverSquareActivity;
import com.fendalio.pai.ui.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private PhotoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @Test
    public void discoverShowsTopicsAndATopicOpensItsAlbums() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of tabs_main holds the tab views; index 1 is the discover tab, whose
        // text ends in the separator that text() appends.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(0);
        assertEquals("发现|", text(tabs.getChildAt(1)));
        tabs.getChildAt(1).performClick();
        settle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        GridView grid = (GridView) main.findViewById(R.id.gv_discover);
        // Each cell reads as the topic, then its album count, in grid order.
        assertEquals("婚纱|1 个专辑|旅拍|2 个专辑|清新|2 个专辑|", text(grid));

        for (int i = 1; i <= 9; i++) { // 旅拍 then holds 11 albums: two pages
            SquareFragmentTest.publish(server, new JSONObject().put("caption", "旅拍" + i).put("category", "旅拍"));
        }
        // The topic screen is built after the publishes, so its first fetch sees all of them.
        grid.getChildAt(1).findViewById(R.id.iv_discover).performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        DiscoverSquareActivity albums = Robolectric.buildActivity(DiscoverSquareActivity.class, topic).setup().get();
        settle();
        ListView list = (ListView) albums.findViewById(R.id.lv_discover_albums);
        assertEquals(10 + 1, list.getAdapter().getCount()); // and the footer
        // Selecting the footer's position scrolls it into view; the settle that follows lets the
        // next page load, and an album row takes position 10.
        list.setSelection(10);
        settle();
        assertTrue(text(list.getAdapter().getView(10, null, list)).contains("|苍山下的旅行|")); // the next page's row
        // Row 9, the last of the first page, reads price, author and place, caption, tags, like
        // count and label.
        assertEquals("1800|阿杰    福建  厦门|鼓浪屿的夏天|#旅拍|#清新|1|赞|", text(list.getAdapter().getView(9, null, list)));
        // The last child is now the row at position 10, which starts the album screen for album
        // 12.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), 10, 10);
        assertEquals("12", shadowOf(albums).getNextStartedActivity().getStringExtra("album_id"));
    }

    @Test
    public void theCoversOnceSizedLeaveNoLayoutListenerBehind() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs_main)).getChildAt(0)).getChildAt(1).performClick();
        settle();
        GridView grid = (GridView) main.findViewById(R.id.gv_discover);
        assertTrue(grid.getChildAt(0).findViewById(R.id.iv_discover).getHeight() > 0);
        // Reads the ViewTreeObserver's private listener list through reflection;
        // mOnGlobalLayoutListeners and its mData field are framework internals, so this breaks if
        // they are renamed.
        Object listeners = ReflectionHelpers.getField(grid.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        for (Object l : (List<?>) ReflectionHelpers.getField(listeners, "mData")) {
            // Inner and anonymous classes of DiscoverAdapter have names beginning with its class
            // name, so a listener left behind by any of them fails here.
            assertFalse(l.getClass().getName().startsWith(DiscoverAdapter.class.getName()));
        }
    }
}
