/*
 * Covers booking from the UI end to end. A logged-in customer goes from the square list to an
 * album, opens BookingActivity, picks tomorrow in the calendar grid and confirms. The test then
 * reads the order the PhotoServer recorded and hands each activity's result back to its caller by
 * hand, ending on MainActivity's bookings tab. The second test checks the gates in front of
 * booking: a logged-out user, a photographer account, and a confirm with no date picked.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.Orders;
import com.fendalio.pai.R;
import com.fendalio.pai.adapters.MonthAdapter;
import com.fendalio.pai.fragments.BookingFragmnet;
import com.fendalio.pai.fragments.BookingFragmnetTest;
import com.fendalio.pai.fragments.SquareFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {
    /**
     * This is the server that Backend.start() returns; its orders() list is how the tests see what
     * the UI submitted.
     */
    private PhotoServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /**
     * Waits until the album screen has attached a click listener to the book button, because
     * performClick on a view without a listener starts nothing.
     */
    private AlbumActivity openAlbum(Intent intent) {
        final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        Backend.idleUntil(() -> album.findViewById(R.id.booklly).hasOnClickListeners());
        return album;
    }

    /** The calendar cell of today plus the given number of days. */
    static View day(GridView grid, int days) {
        // Runs queued main-thread work first, so the grid's adapter and child cells exist before
        // the search.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Scans adapter items from position 0 and stops at the first DayModel whose day and month
        // match the target; the year is not compared. Example: if today is 31 January and days is
        // 1, Calendar rolls over to 1 February, so the scan looks for day 1 of month 1, because
        // Calendar months count from 0.
        int i = 0;
        MonthAdapter.DayModel d;
        do {
            d = (MonthAdapter.DayModel) grid.getAdapter().getItem(i++);
        } while (d.day != c.get(Calendar.DAY_OF_MONTH) || d.month != c.get(Calendar.MONTH));
        // i has already moved one past the match, so i - 1 is the adapter position. Subtracting
        // the first visible position turns it into a child index, because the GridView holds
        // children only for visible cells. Example: a match at position 40 with 7 as the first
        // visible position gives child 33.
        return grid.getChildAt(i - 1 - grid.getFirstVisiblePosition()).findViewById(R.id.tv_calendar);
    }

    @Test
    public void userBooksFutureDateAndSeesItInBookings() throws Exception {
        Backend.logIn(Orders.CUSTOMER, "123456");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView square = BookingFragmnetTest.list(main, SquareFragment.class, R.id.square_list);
        // The row is tapped by position only. The album id is read from the started intent rather
        // than written into the test.
        square.performItemClick(null, 1, 1);
        Intent albumIntent = shadowOf(main).getNextStartedActivity();
        String albumId = albumIntent.getStringExtra("album_id");
        AlbumActivity album = openAlbum(albumIntent);

        album.findViewById(R.id.booklly).performClick();
        Intent bookIntent = shadowOf(album).getNextStartedActivity();
        final BookingActivity booking = Robolectric.buildActivity(BookingActivity.class, bookIntent).setup().get();
        // Tomorrow is chosen because the second test shows that tapping today's cell leaves the
        // picked date empty.
        day((GridView) booking.findViewById(R.id.gv_book_date), 1).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The same yyyy-MM-dd text is expected both in the picked-date label and in the order the
        // server stored.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        assertEquals(date, ((TextView) booking.findViewById(R.id.tv_date_picked)).getText().toString());
        booking.findViewById(R.id.ll_book_confirm).performClick();
        // Confirming sends the order request; the screen finishing is the signal that the reply
        // has been handled.
        Backend.idleUntil(booking::isFinishing);

        assertEquals(1, server.orders().length());
        JSONObject order = server.orders().getJSONObject(0);
        // A new order is expected to have status 0, and its user id is the id of the customer
        // logged in above.
        assertEquals(0, order.getInt("status"));
        assertEquals(date, order.getString("date"));
        assertEquals(albumId, order.getString("album_id"));
        assertEquals("3", order.getString("user_id"));

        // Results do not travel between activities here, so the booking result goes to the album
        // screen with the intent that started the booking.
        shadowOf(album).receiveResult(bookIntent, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("预约成功！", shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button finishes the album screen with RESULT_OK; that
        // result is then handed on to main.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());

        shadowOf(main).receiveResult(albumIntent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        // When main receives the OK result, it is expected to switch the pager to the bookings
        // tab.
        assertEquals(MainActivity.TAB_BOOKING, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
        ListView list = BookingFragmnetTest.list(main, BookingFragmnet.class, R.id.lv_book_ing);
        // The bookings list loads asynchronously, so the test waits for the row to arrive before
        // reading its texts.
        Backend.idleUntil(() -> list.getCount() == 1);
        assertEquals(order.getJSONObject("album").getString("caption"), BookingFragmnetTest.text(list, 0, R.id.tv_title));
        assertEquals("已预约", BookingFragmnetTest.text(list, 0, R.id.tv_status));
    }

    @Test
    public void loggedOutAndPhotographersCannotBookAndDateIsRequired() {
        AlbumActivity album = openAlbum(new Intent().putExtra("album_id", "14"));
        album.findViewById(R.id.booklly).performClick();
        // With nobody logged in, the tap only shows a dialog.
        assertEquals("您还未登录旅拍", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Backend.logIn(Orders.PHOTOGRAPHER, "123456");
        album.findViewById(R.id.booklly).performClick();
        assertEquals("摄影师不能主动预约", ShadowToast.getTextOfLatestToast());
        // A photographer gets a toast, and no booking screen is started.
        assertNull(shadowOf(album).getNextStartedActivity());

        Backend.logIn(Orders.CUSTOMER, "123456");
        album.findViewById(R.id.booklly).performClick();
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        // Today's cell leaves the picked label empty, so the confirm below is refused with a
        // toast.
        day((GridView) booking.findViewById(R.id.gv_book_date), 0).performClick();
        assertEquals("", ((TextView) booking.findViewById(R.id.tv_date_picked)).getText().toString());
        booking.findViewById(R.id.ll_book_confirm).performClick();
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
        // Lets any work queued by the refused confirm run before the test checks that the screen
        // stayed open and that no order reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!booking.isFinishing() && server.orders().length() == 0);
    }
}
