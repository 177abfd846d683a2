/*
 * Checks the square feed on the home screen: paging at the list's end, pull to refresh, the
 * activity banner header, album rows opening AlbumActivity, the banner opening SeptActivity, likes
 * kept in step with the backend, and rows recycled while scrolling. It also holds helpers that
 * other tests import. publish adds an album over HTTP, while layout and settle advance the main
 * looper until views are laid out and the app's Volley queue has no request in flight. text
 * flattens a view tree, rows counts data rows, pull fires the refresh listener, and scrollTo
 * scrolls in small steps. Each test starts a fresh server through Backend.start.
 */
package com.fendalio.pai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.RequestQueue;
import com.fendalio.pai.Backend;
import com.fendalio.pai.FendaLioApplication;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.AlbumActivity;
import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.ui.SeptActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {
    private PhotoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /** Publishes an album as photographer 13800000001 (林小摄) through the server's HTTP API; returns its id. */
    public static String publish(PhotoServer server, JSONObject album) throws Exception {
        // server.login returns the token sent as the t query parameter, so the album is published
        // as that photographer.
        return Backend.post("/service/album/new/?t=" + server.login("13800000001", "123456"), album).getString("album_id");
    }

    /** Lets the main looper's clock run, so views lay out (and list scroll callbacks fire). */
    public static void layout() {
        // Moves only the simulated clock, by 100 ms, running whatever falls due on the main looper
        // in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lays out and waits until the app's queue has answered every request (data and images). */
    public static void settle() throws Exception {
        // mCurrentRequests is Volley's private set of requests added but not yet finished; reading
        // it by reflection breaks if Volley renames the field.
        Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        final Set<?> pending = (Set<?>) f.get(FendaLioApplication.getRequestQueue());
        do {
            Backend.idleUntil(() -> {
                // Volley adds and removes requests under this set's lock from other threads, so
                // the check takes the same lock.
                synchronized (pending) {
                    return pending.isEmpty();
                }
            });
            // Layout can bind rows that issue new requests, such as cover images, so the loop
            // repeats until a layout pass leaves the set empty.
            layout();
        } while (!pending.isEmpty());
    }

    /** The text of a view and its children, joined by "|". */
    public static String text(View v) {
        // A row whose nested layouts hold the texts a and b yields a|b|; views without text, such
        // as images, add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The list's rows without its header and footer views. */
    public static int rows(ListView list) {
        // HeaderViewListAdapter counts headers and footers as well, so one banner header plus ten
        // albums gives getCount 11 but rows 10.
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() : list.getAdapter().getCount();
    }

    /** Ends a pull: Robolectric draws nothing, so the spinner's animation, whose end calls the listener, never ends. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Reads the private listener field by reflection, which breaks if the support library
        // renames mListener.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Scrolls the list to its end a little at a time, as a finger does, so rows come back for other albums; returns the row showing the caption. */
    public static View scrollTo(ListView list, String caption) throws Exception {
        // Stops once the last adapter position is visible; each 300 px step is followed by settle,
        // so pages and images loaded on the way are in place before the next step.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(300);
            settle();
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matching with a delimiter on both sides keeps a caption from matching a longer
            // caption that contains it.
            if (text(list.getChildAt(i)).contains("|" + caption + "|")) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void squareListsPagesRefreshesAndOpensTheBanner() throws Exception {
        for (int i = 1; i <= 7; i++) { // 12 published albums: two pages
            // The price is the string 100 followed by i, so the seventh album shows 1007, the
            // value the first row's text check expects.
            publish(server, new JSONObject().put("caption", "新作" + i).put("price", "100" + i)
                    .put("tags", new JSONArray().put("写真").put("夏天")).put("cover_url", "http://cdn.example/seed/a11-1.png"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.square_list);
        Backend.idleUntil(() -> list.getHeaderViewsCount() == 1); // the first page, then the banner
        layout();
        // The first page is ten albums; the banner is a header and rows does not count it.
        assertEquals(10, rows(list));
        // Position 1 is the first album after the header; subtracting the first visible position
        // turns that adapter position into a child index.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        assertEquals("1007|林小摄    云南  大理|新作7|#写真|#夏天|0|赞|", text(row));
        final NetworkImageView cover = (NetworkImageView) row.findViewById(R.id.iv_cover);
        // Waits until the cover fetched through Volley is set as a bitmap.
        Backend.idleUntil(() -> cover.getDrawable() instanceof BitmapDrawable);

        list.setSelection(list.getCount() - 1); // scroll to the end: the next page, ?l=
        layout();
        // Five seeded plus seven published albums make 12, all shown once the second page has
        // arrived.
        Backend.idleUntil(() -> rows(list) == 12);
        list.setSelection(list.getCount() - 1);
        layout();
        // The last row is the oldest album.
        assertEquals("洱海边的婚纱", ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_title)).getText());

        publish(server, new JSONObject().put("caption", "刚发布").put("price", "5"));
        pull((SwipeRefreshLayout) main.findViewById(R.id.square_refresh_list));
        // A refresh reloads only the first page, so the row count drops back from 12 to 10.
        Backend.idleUntil(() -> rows(list) == 10);
        list.setSelection(0);
        layout();
        // Once scrolled to the top, child 1 is the first album under the banner, and the newest
        // album comes first.
        assertTrue(text(list.getChildAt(1)).contains("刚发布"));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Rows start the album screen for a result, so the intent is read from the for-result
        // record.
        Intent album = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("刚发布", album.getStringExtra("caption"));

        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick(); // the banner: 春日旅拍季, tag 旅拍
        // The banner starts SeptActivity with a plain start, not for a result.
        Intent sept = shadowOf(main).getNextStartedActivity();
        SeptActivity activity = Robolectric.buildActivity(SeptActivity.class, sept).setup().get();
        assertEquals("春日旅拍季", activity.getSupportActionBar().getTitle());
        ListView albums = (ListView) activity.findViewById(R.id.square_list);
        layout();
        // Only albums carrying the banner's tag are listed, two of them.
        assertEquals(2, rows(albums));
        assertTrue(text(albums.getChildAt(1)).contains("阿杰    福建  厦门|鼓浪屿的夏天|#旅拍|#清新|"));
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        // Row 1 of that list starts the album screen for album 14.
        assertEquals("14", shadowOf(activity).getNextStartedActivity().getStringExtra("album_id"));
    }

    @Test
    public void theBannerSpacerOpensNothingAndWithoutABannerRowsOpenTheirOwnAlbum() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.square_list);
        Backend.idleUntil(() -> list.getHeaderViewsCount() == 1);
        layout();
        list.performItemClick(list.getChildAt(0), 0, 0); // the white spacer above the banner
        // A null for-result record shows that no album screen was requested for the header
        // position.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        File seed = new File("stubs/server/seed.json");
        JSONObject noActivity = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
        noActivity.remove("activity"); // no activity runs: the banner list is empty
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), noActivity.toString().getBytes("UTF-8"));
        // Reloads the server from the altered copy; the finally block loads the original seed back
        // so other tests see the activity entry again.
        server.loadSeed(file);
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            final ListView bare = (ListView) main.findViewById(R.id.square_list);
            settle();
            // Without a banner there is no header, so child 0 is the first album.
            assertEquals(0, bare.getHeaderViewsCount());
            bare.performItemClick(bare.getChildAt(0), 0, 0);
            // Tapping child 0 now opens that album instead of nothing.
            assertEquals("毕业那天", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("caption"));
        } finally {
            server.loadSeed(seed);
        }
    }

    @Test
    public void theBannerListsBlankHeaderOpensNothingWhenTapped() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.square_list);
        Backend.idleUntil(() -> list.getHeaderViewsCount() == 1);
        list.setSelection(0);
        layout();
        ((ViewGroup) list.getChildAt(0)).getChildAt(1).performClick();
        SeptActivity sept = Robolectric.buildActivity(SeptActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView albums = (ListView) sept.findViewById(R.id.square_list);
        layout();
        // Child 0 of the banner screen's list is its blank header.
        View header = albums.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a finger's tap
            // Down and up share one event time and the header's centre, so the list sees a tap
            // with no movement.
            albums.dispatchTouchEvent(MotionEvent.obtain(t, t, action, header.getWidth() / 2f, header.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the press, then a click
        // No started activity shows that the tap on the header was ignored.
        assertNull(shadowOf(sept).getNextStartedActivity());
    }

    @Test
    public void likeOnARowChangesTheServerCountAndAsksToLogInWhenLoggedOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.square_list);
        Backend.idleUntil(() -> list.getHeaderViewsCount() == 1);
        layout();
        View row = list.getChildAt(1 - list.getFirstVisiblePosition()); // 毕业那天 (album 15), no likes
        // While logged out, the like shows a login prompt and does not change the count.
        row.findViewById(R.id.like_layout).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还未登录旅拍", shadowOf(prompt).getMessage());

        Backend.logIn("13800000003", "123456");
        // A new MainActivity is built after logging in, so the feed loads as that user.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list2 = (ListView) main.findViewById(R.id.square_list);
        settle();
        View like = list2.getChildAt(1 - list2.getFirstVisiblePosition()).findViewById(R.id.like_layout);
        like.performClick();
        // Waits on the server's own record of album 15, then checks that the row's label shows the
        // same count.
        Backend.idleUntil(() -> server.album("15").optInt("supported_count") == 1);
        assertEquals("1", ((TextView) like.findViewById(R.id.iv_like_num)).getText());
        // A second click on the same row takes the like back, bringing both counts to zero.
        like.performClick();
        Backend.idleUntil(() -> server.album("15").optInt("supported_count") == 0);
        assertEquals("0", ((TextView) like.findViewById(R.id.iv_like_num)).getText());
    }

    @Test
    public void aRecycledRowTakesTheLikeOfTheAlbumItNowShows() throws Exception {
        Backend.logIn("13800000003", "123456"); // likes albums 11 and 12, the oldest two
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.square_list);
        settle();
        View like = scrollTo(list, "洱海边的婚纱").findViewById(R.id.like_layout); // the rows that showed 15 to 13 come back for 12 and 11
        like.performClick(); // takes the like back
        settle();
        // After the like is taken back the server count is 1 and the recycled row's label agrees,
        // so the row shows album 11's own state rather than the state of the album it showed
        // before.
        assertEquals(1, server.album("11").optInt("supported_count"));
        assertEquals("1", ((TextView) like.findViewById(R.id.iv_like_num)).getText());
    }
}
