/*
 * Checks the push receiver by broadcasting the update-status action with a JSON payload. A payload
 * with alert text and an order link must post a notification whose tap intent resolves to
 * OrderDetailActivity for that order, and that screen must show the order's photographer and a
 * cancel button. A payload without an alert must post nothing. setUp logs in as the order's
 * customer before each push.
 */
package com.fendalio.pai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fendalio.pai.ui.OrderDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyCustomReceiverTest {
    private Context app;
    /**
     * Set up once per test and read after each push to see what the app posted through the system
     * NotificationManager.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Backend.logIn(Orders.CUSTOMER, "123456");
    }

    private void push(JSONObject data) {
        // Goes through sendBroadcast, so the receiver is found by the intent action as a real push
        // would find it, with the payload as a JSON string extra.
        app.sendBroadcast(new Intent("com.avos.UPDATE_STATUS").putExtra("com.avos.avoscloud.Data", data.toString()));
    }

    private static String link(String id) {
        // Builds the order-info URL whose id segment must come back as order_id in the tap intent,
        // as the first test checks.
        return "http://v1.photo-service.example/service/order/info/" + id + "/";
    }

    @Test
    public void orderPushPostsNotificationThatOpensTheOrder() throws Exception {
        String id = Orders.order(0);
        push(new JSONObject().put("alert", "您的预约已提交").put("link", link(id)));
        // Waits for a notification under id 1, since posting need not finish before sendBroadcast
        // returns.
        Backend.idleUntil(() -> notifications.getNotification(1) != null);
        Notification n = notifications.getNotification(1);
        assertEquals("您的预约已提交", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent reads the intent wrapped in the PendingIntent without firing it;
        // resolveActivity then maps it to the activity the manifest matches.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrderDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // The json extra holds the order as a JSON string; only its order_id is compared with the
        // id the helper created.
        assertEquals(id, new JSONObject(tap.getStringExtra("json")).getString("order_id"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, tap).setup().get();
        assertEquals("林小摄", ((TextView) detail.findViewById(R.id.tv_author_alias)).getText().toString());
        assertEquals("取消预约", ((TextView) detail.findViewById(R.id.do_order)).getText().toString());
    }

    @Test
    public void pushMissingAlertIsDropped() throws Exception {
        String id = Orders.order(0);
        push(new JSONObject().put("link", link(id)));
        final long end = System.currentTimeMillis() + 1000;
        // With no event to wait for, the test idles for one wall-clock second so that a late post
        // would show before the empty check.
        Backend.idleUntil(() -> System.currentTimeMillis() > end);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
