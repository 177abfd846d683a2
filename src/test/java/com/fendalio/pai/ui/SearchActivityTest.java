/*
 * Tests for the search screen against a stub server. setUp seeds eleven albums captioned 夏日1 to
 * 夏日11, opens search from the main menu, and forces the window visible so the history popup can
 * show. It then finds the SearchView, the type Spinner and the result list. Loading is waited for
 * with helpers shared with SquareFragmentTest (settle, rows, text, layout, scrollTo). The cases
 * cover paging ten rows at a time behind a footer row, album versus photographer search, history
 * suggestions that are re-run, reordered, capped at five and cleared from settings, like state on
 * recycled rows, and a page load lost to the network.
 */
package com.fendalio.pai.ui;

import static com.fendalio.pai.fragments.SquareFragmentTest.layout;
import static com.fendalio.pai.fragments.SquareFragmentTest.rows;
import static com.fendalio.pai.fragments.SquareFragmentTest.scrollTo;
import static com.fendalio.pai.fragments.SquareFragmentTest.settle;
import static com.fendalio.pai.fragments.SquareFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.R;
import com.fendalio.pai.fragments.SquareFragmentTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;
    private SearchView field;
    private Spinner type;
    private ListView list;
    private PhotoServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        // With ten rows per page, eleven matches give a full first page and a second page of one.
        for (int i = 1; i <= 11; i++) { // 11 albums found by "夏日": two pages
            SquareFragmentTest.publish(server, new JSONObject().put("caption", "夏日" + i));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        View window = search.getWindow().getDecorView();
        // Robolectric leaves the window hidden from the view tree; the suggestions drop down only in a shown one.
        ReflectionHelpers.callInstanceMethod(window.getViewRootImpl(), "handleAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        settle();
        // The SearchView and Spinner are looked up in the window's view tree rather than by id.
        field = find(window, SearchView.class);
        type = find(window, Spinner.class);
        list = (ListView) search.findViewById(R.id.square_list);
    }

    /**
     * Depth-first, pre-order search that returns the first view, v itself included, that is an
     * instance of type, or null if none is. A non-ViewGroup stops the loop at once because of the
     * instanceof test in its condition.
     */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return (T) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private void scrollToEnd() throws Exception {
        // The last position is the footer row. With eleven entries (ten rows plus footer) this
        // selects position 10, which triggers loading of the next page.
        list.setSelection(list.getCount() - 1);
        settle();
    }

    /** Types into the field: the history drops down; returns its list. */
    private ListView suggestions(String typed) throws Exception {
        // Finds the text field inside the SearchView, focuses it, and sets the query without
        // submitting it. It then waits for the popup, takes the ListView from the latest popup
        // window, and lays it out so its rows exist as children.
        final AutoCompleteTextView input = find(field, AutoCompleteTextView.class);
        input.requestFocus();
        field.setQuery(typed, false);
        Backend.idleUntil(() -> input.isPopupShowing());
        ListView drop = find(shadowOf(search.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        layout();
        return drop;
    }

    @Test
    public void searchFindsAlbumsAndPhotographersPagesAndRunsTheHistoryAgain() throws Exception {
        field.setQuery("夏日", true);
        settle();
        // Only the first page of ten is loaded before scrolling.
        assertEquals(10, rows(list));
        scrollToEnd();
        assertEquals(11, rows(list));
        // Rows come newest first, so the last row of the two pages is the oldest album, 夏日1.
        // Fields are joined with "|" by the shared text helper.
        assertEquals("0|林小摄    云南  大理|夏日1|0|赞|", text(list.getChildAt(list.getChildCount() - 1)));

        // Position 1 of the type spinner is photographer search; position 0 is albums.
        type.setSelection(1); // 摄影师
        settle();
        field.setQuery("林", true);
        settle();
        assertEquals("林小摄  云南  大理|2015-03-08加入|共获得 124 个赞|", text(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent author = shadowOf(search).getNextStartedActivity();
        assertEquals(AuthorActivity.class.getName(), author.getComponent().getClassName());
        // The photographer row opens that author's page with the user id, "1" for 林小摄.
        assertEquals("1", author.getStringExtra("user_id"));

        ListView drop = suggestions("夏");
        // The popup lists both earlier queries, latest first, including 林, which does not contain
        // the typed 夏.
        assertEquals("林|夏日|", text(drop));
        // Picking 夏日 re-runs it as an album search. The spinner goes back to 0, the list refills
        // with a first page whose top row is the newest album, 夏日11, and 夏日 moves to the front of
        // the history.
        drop.performItemClick(drop.getChildAt(1), 1, 1);
        settle();
        assertEquals(0, type.getSelectedItemPosition());
        assertEquals(10, rows(list));
        assertTrue(text(list.getChildAt(0)).contains("|夏日11|"));
        assertEquals("夏日|林|", text(suggestions("林")));

        // Settings is opened under another account; clearing history must still empty the store
        // this search screen reads.
        Backend.logIn("13800000003", "123456");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rly_clean_hisearch).performClick();
        assertEquals("搜索记录已清除", ShadowToast.getTextOfLatestToast());
        // The query is emptied first, so typing 夏 is a fresh change to the text; with no history
        // left, no popup appears.
        field.setQuery("", false);
        field.setQuery("夏", false);
        settle();
        assertFalse(find(field, AutoCompleteTextView.class).isPopupShowing());
    }

    @Test
    public void aRecycledRowTakesTheLikeOfTheAlbumItNowShows() throws Exception {
        String token = Backend.logIn("13800000003", "123456").getString("token"); // likes albums 11 and 12
        field.setQuery("的", true); // the five seed albums, 11 and 12 the oldest
        settle();
        View like = scrollTo(list, "洱海边的婚纱").findViewById(R.id.like_layout); // the rows that showed 15 to 13 come back
        like.performClick(); // takes the like back
        settle();
        // Album 11 had two likes; taking this account's like back leaves 1 on the server.
        assertEquals(1, server.album("11").optInt("supported_count"));
        // The row was recycled from one that showed another album, yet its like count must match
        // album 11.
        assertEquals("1", ((TextView) like.findViewById(R.id.iv_like_num)).getText());
        // The session token must appear in no log message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(token));
        }
    }

    @Test
    public void aNewTypeWaitsForTheNextSearchAndTheHistoryKeepsFive() throws Exception {
        field.setQuery("夏日", true);
        settle();
        // Changing the type without submitting leaves the albums' results in place, so the next
        // page and a row click still belong to album search.
        type.setSelection(1);
        settle();
        scrollToEnd(); // still the albums' next page
        assertEquals(11, rows(list));
        // Child 0 is the first visible row, so its adapter position is getFirstVisiblePosition.
        list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
        assertEquals(AlbumActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        // Trace: six submissions with 一 twice. The second 一 moves to the front instead of adding
        // an entry, so the five kept are 一, 五, 梯田 婚纱, 三, 二, and the query with a space stays one
        // entry.
        for (String q : new String[]{"一", "二", "三", "梯田 婚纱", "五", "一"}) {
            field.setQuery(q, true);
        }
        settle();
        // Typing x still shows the whole history.
        assertEquals("一|五|梯田 婚纱|三|二|", text(suggestions("x")));
    }

    @Test
    public void theFooterOpensNothingAndAPageLostToTheNetworkComesOnTheNextScroll() throws Exception {
        field.setQuery("夏日", true);
        settle();
        // Position 10 is the footer (加载更多); the child index is offset by the first visible
        // position so the click lands on it.
        list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 0); // 加载更多
        assertNull(shadowOf(search).getNextStartedActivity());
        // The local String hides the server field; it keeps the working address so it can be put
        // back.
        String server = System.getProperty("fendalio.server");
        System.setProperty("fendalio.server", "127.0.0.1:1"); // no network
        scrollToEnd();
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
        System.setProperty("fendalio.server", server);
        // The failed page is not counted as loaded, so the next scroll asks again and brings the
        // eleventh row.
        scrollToEnd();
        assertEquals(11, rows(list));
    }
}
