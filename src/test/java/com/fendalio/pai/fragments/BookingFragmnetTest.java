/*
 * Checks the open-orders tab for both parties to one order, and checks that tapping the loading
 * footer opens nothing. It also supplies list and text, the helpers BookPassFragmentTest imports.
 * list searches MainActivity's whole fragment tree for a fragment of a given type and waits until
 * both its view and its list adapter exist. text builds one row's view from the adapter and reads
 * a single text field.
 */
package com.fendalio.pai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.Orders;
import com.fendalio.pai.R;
import com.fendalio.pai.ui.MainActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingFragmnetTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** The list (view id) of the fragment of that type in main's tabs, once its first page has loaded. */
    public static ListView list(MainActivity main, final Class<? extends Fragment> type, int id) {
        final FragmentManager fm = main.getSupportFragmentManager();
        // Fragments attach over later looper passes, so the search is repeated until the fragment
        // and its view both exist.
        Backend.idleUntil(() -> find(fm, type) != null && find(fm, type).getView() != null);
        final ListView list = (ListView) find(fm, type).getView().findViewById(id);
        // A null adapter means the first page has not arrived yet, so counts read before this
        // would be wrong.
        Backend.idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> type) {
        // getFragments can return null on a support FragmentManager with nothing added, hence the
        // empty-list fallback.
        for (Fragment f : fm.getFragments() == null ? new ArrayList<Fragment>() : fm.getFragments()) {
            // Depth-first: a match ends the search at this level, a null slot yields null and the
            // loop moves on, and any other fragment is searched through its child manager.
            Fragment found = f == null || type.isInstance(f) ? f : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of a view in the list's row as the screen shows it. */
    public static String text(ListView list, int row, int id) {
        // A null convertView makes the adapter inflate a fresh row, so the text does not depend on
        // what is on screen.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void customerSeesPhotographerAndPhotographerSeesCustomerUnderOpenOrders() throws Exception {
        Orders.order(0);
        Backend.logIn(Orders.CUSTOMER, "123456");
        // Each party sees the other in the same row: the customer sees the photographer's alias,
        // and the photographer sees the customer's.
        ListView list = list(Robolectric.buildActivity(MainActivity.class).setup().get(), BookingFragmnet.class, R.id.lv_book_ing);
        assertEquals(1, list.getCount());
        assertEquals("林小摄", text(list, 0, R.id.tv_author_alias));
        assertEquals("洱海边的婚纱", text(list, 0, R.id.tv_title));
        assertEquals("已预约", text(list, 0, R.id.tv_status));

        Backend.logIn(Orders.PHOTOGRAPHER, "123456");
        list = list(Robolectric.buildActivity(MainActivity.class).setup().get(), BookingFragmnet.class, R.id.lv_book_ing);
        assertEquals(1, list.getCount());
        assertEquals("小美", text(list, 0, R.id.tv_author_alias));
    }

    @Test
    public void tappingTheLoadingFooterOpensNoOrder() throws Exception {
        for (int i = 0; i < 11; i++) {
            // With more orders than one page holds, the last list position is the footer and not
            // an order.
            Orders.order(0); // two pages: the footer stays under the first
        }
        Backend.logIn(Orders.CUSTOMER, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main, BookingFragmnet.class, R.id.lv_book_ing);
        int footer = list.getCount() - 1;
        // Clicks the footer the way the list would, passing its row view with the footer's
        // position and id.
        list.performItemClick(list.getAdapter().getView(footer, null, list), footer, footer);
        // Rows start the detail screen for a result, so a null record shows that the footer click
        // started nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
