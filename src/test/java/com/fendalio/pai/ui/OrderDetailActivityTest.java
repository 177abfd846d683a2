/*
 * Drives OrderDetailActivity for both roles. open() logs in, builds MainActivity, taps the first
 * row of the bookings list and builds the detail screen from the started intent. It keeps main,
 * list and detailIntent in fields, so a test can later hand the detail's result to main and watch
 * the list reload. act() taps the action bar and requires a success result, after which tests read
 * the order's status from the PhotoServer. Other tests cover a status change made from another
 * session, price and date edits through their own screens, and a payment that stays pending.
 */
package com.fendalio.pai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendalio.pai.Backend;
import com.fendalio.pai.ChatPeer;
import com.fendalio.pai.Orders;
import com.fendalio.pai.R;
import com.fendalio.pai.fragments.BookingFragmnet;
import com.fendalio.pai.fragments.BookingFragmnetTest;
import com.fendalio.pai.utils.AVOSCloudUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    private PhotoServer server;
    private MainActivity main;
    /**
     * list and detailIntent are set by open() and used after the detail screen has finished.
     */
    private ListView list;
    private Intent detailIntent;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        AVOSCloudUtils.AVIMLogout();
    }

    /** Logs in, opens the bookings list and taps the order's row (the only open order). */
    private OrderDetailActivity open(String mobile, String orderId) throws Exception {
        Backend.logIn(mobile, "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = BookingFragmnetTest.list(main, BookingFragmnet.class, R.id.lv_book_ing);
        // Builds the view for adapter position 0 and passes it to performItemClick, so the tap
        // uses a real row view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        detailIntent = shadowOf(main).getNextStartedActivity();
        // The json extra carries the whole order; its order_id shows that the tapped row is the
        // expected order.
        assertEquals(orderId, new JSONObject(detailIntent.getStringExtra("json")).getString("order_id"));
        return Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the action bar and waits until the screen closes with result=success. */
    private void act(final OrderDetailActivity detail, String label) {
        // Checking the button label first ties each act call to the action it is meant to perform.
        assertEquals(label, text(detail, R.id.do_order));
        detail.findViewById(R.id.ll_reserve_confirm).performClick();
        Backend.idleUntil(detail::isFinishing);
        // Both RESULT_OK and a "success" result extra are required.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("success", shadowOf(detail).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void customerContactsPhotographerAndCancelsPendingOrderAndListReloads() throws Exception {
        String id = Orders.order(0);
        OrderDetailActivity detail = open(Orders.CUSTOMER, id);
        assertEquals("林小摄", text(detail, R.id.tv_author_alias));
        assertEquals("已预约", text(detail, R.id.tv_status));

        assertEquals("联系摄影师", text(detail, R.id.chat_to));
        detail.findViewById(R.id.ll_chat).performClick();
        // Opening the chat happens asynchronously. peek leaves the intent queued for
        // getNextStartedActivity below.
        Backend.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The detail screen must open the same conversation between users 1 and 3 that the chat
        // peer sees.
        assertEquals(ChatPeer.conversation("1", "3").getConversationId(), chat.getStringExtra("convid"));

        act(detail, "取消预约");
        // After a cancel the server holds status 64. The other tests show 2 after a confirm and
        // 128 after a completion.
        assertEquals(64, server.order(id).getInt("status"));
        // Once main receives the OK result, the bookings list reloads; with its only open order
        // cancelled, the list ends empty.
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        Backend.idleUntil(() -> list.getCount() == 0);
    }

    @Test
    public void photographerConfirmsPendingOrder() throws Exception {
        String id = Orders.order(0);
        OrderDetailActivity detail = open(Orders.PHOTOGRAPHER, id);
        assertEquals("小美", text(detail, R.id.tv_author_alias));
        act(detail, "确认预约");
        assertEquals(2, server.order(id).getInt("status"));
    }

    @Test
    public void photographerConfirmsAnOrderCancelledMeanwhileAndIsTold() throws Exception {
        String id = Orders.order(0);
        OrderDetailActivity detail = open(Orders.PHOTOGRAPHER, id);
        // Sets status 64 on the server with the customer's token while the photographer's detail
        // screen still shows the old state.
        Backend.request("PUT", "/service/order/info/" + id + "/?t=" + server.login(Orders.CUSTOMER, "123456"),
                new JSONObject().put("status", 64));
        detail.findViewById(R.id.ll_reserve_confirm).performClick();
        // The confirm shows a dialog; once it is no longer showing, the reply has been handled and
        // the refusal toast can be read.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("订单当前状态不能进行此操作", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void photographerChangesPriceAndDateOnADetailFromAPush() throws Exception {
        String id = Orders.order(0);
        Backend.logIn(Orders.PHOTOGRAPHER, "123456");
        // the detail as an order push opens it in a new process: the home screen's bookings list was never built
        BookingFragmnet.fragmnet = null;
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("json", server.order(id).toString())).setup().get();

        ((View) detail.findViewById(R.id.tv_price_mod).getParent()).performClick();
        // Opens the price editor through the parent of the price-edit label, which takes the
        // click.
        Intent priceIntent = shadowOf(detail).getNextStartedActivity();
        final PriceModActivity price = Robolectric.buildActivity(PriceModActivity.class, priceIntent).setup().get();
        EditText amount = (EditText) price.findViewById(R.id.etv_cost);
        // The editor is filled with the current price. An empty price is refused with a toast and
        // nothing is saved.
        assertEquals("3800", amount.getText().toString());
        amount.setText("");
        shadowOf(price).clickMenuItem(R.id.action_save);
        assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
        amount.setText("4200");
        shadowOf(price).clickMenuItem(R.id.action_save);
        Backend.idleUntil(price::isFinishing);
        // The server stores the price as the string "4200".
        assertEquals("4200", server.order(id).getString("price"));
        shadowOf(detail).receiveResult(priceIntent, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
        // The detail screen updates its price label from the editor's result without reloading.
        assertEquals("4200", text(detail, R.id.tv_price));

        ((View) detail.findViewById(R.id.tv_date_mod).getParent()).performClick();
        Intent dateIntent = shadowOf(detail).getNextStartedActivity();
        final DateModActivity date = Robolectric.buildActivity(DateModActivity.class, dateIntent).setup().get();
        // The date editor opens on the order's stored date. The new date is read back from the
        // label rather than computed, so the test compares the same text that was saved.
        assertEquals("2030-01-01", text(date, R.id.tv_date_picked));
        BookingActivityTest.day((GridView) date.findViewById(R.id.gv_book_date), 2).performClick();
        String picked = text(date, R.id.tv_date_picked);
        shadowOf(date).clickMenuItem(R.id.action_save);
        Backend.idleUntil(date::isFinishing);
        assertEquals(picked, server.order(id).getString("date"));
        shadowOf(detail).receiveResult(dateIntent, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
        assertEquals(picked, text(detail, R.id.tv_date));
        // Both edits return to the detail screen, which stays open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void customerPaysConfirmedOrderButPaymentStaysUnpaid() throws Exception {
        String id = Orders.order(2);
        OrderDetailActivity detail = open(Orders.CUSTOMER, id);
        // For this confirmed order, the action button offers payment instead of act's success
        // flow.
        assertEquals("付款", text(detail, R.id.do_order));
        detail.findViewById(R.id.ll_reserve_confirm).performClick();
        Intent payIntent = shadowOf(detail).getNextStartedActivity();
        final alipayActivity pay = Robolectric.buildActivity(alipayActivity.class, payIntent).setup().get();
        Backend.idleUntil(pay::isFinishing);
        // The payment screen finishes cancelled with a toast. The order keeps status 2, and its
        // first payment stays in the pending state.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        JSONObject order = server.order(id);
        assertEquals(2, order.getInt("status"));
        assertEquals("pending", order.getJSONArray("payments").getJSONObject(0).getString("state"));
        shadowOf(detail).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
        // A cancelled payment result closes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void customerCompletesPaidOrder() throws Exception {
        String id = Orders.order(4);
        OrderDetailActivity detail = open(Orders.CUSTOMER, id);
        act(detail, "完成");
        // Completing a paid order sets status 128 on the server.
        assertEquals(128, server.order(id).getInt("status"));
    }
}
