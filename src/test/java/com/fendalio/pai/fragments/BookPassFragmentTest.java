/*
 * Checks that the closed-orders tab lists the customer's completed and cancelled orders, newest
 * first, and that an order in status 4 stays under the open-orders tab, labelled as paid.
 */
package com.fendalio.pai.fragments;

import static com.fendalio.pai.fragments.BookingFragmnetTest.list;
import static com.fendalio.pai.fragments.BookingFragmnetTest.text;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.Orders;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookPassFragmentTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void closedOrdersListCancelledAndCompletedOnes() throws Exception {
        // Orders are created in this order, so the status-128 order is newer than the status-64
        // one; the labels asserted below show 128 as completed, 64 as cancelled and 4 as paid.
        Orders.order(64);
        Orders.order(128);
        Orders.order(4);
        Backend.logIn(Orders.CUSTOMER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView closed = list(main, BookPassFragment.class, R.id.lv_book_ing);
        // Two closed rows: the 128 order, created later, comes first, and the cancelled 64 order
        // second.
        assertEquals(2, closed.getCount());
        assertEquals("已完成", text(closed, 0, R.id.tv_status));
        assertEquals("已取消", text(closed, 1, R.id.tv_status));
        assertEquals("林小摄", text(closed, 1, R.id.tv_author_alias));
        ListView open = list(main, BookingFragmnet.class, R.id.lv_book_ing);
        assertEquals(1, open.getCount());
        assertEquals("已支付", text(open, 0, R.id.tv_status));
    }
}
