/*
 * Checks that the boot broadcast starts the WatchSever service, and that the running service turns
 * a photographer's chat message into a notification only while a user is logged in. A second case
 * checks that launching MainActivity with a stored login starts the same service.
 * notificationsAfterAMessage takes the next started-service intent and runs that service by hand,
 * since Robolectric only records service starts. It then has the peer send a message and counts
 * the posted notifications.
 */
package com.fendalio.pai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fendalio.pai.server.WatchSever;
import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.utils.AVOSCloudUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LvServerReceiverTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        AVOSCloudUtils.AVIMLogout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service that was started and lets the photographer write to the customer. */
    private int notificationsAfterAMessage(Application app) {
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(WatchSever.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, the values of a first start.
        Robolectric.buildService(WatchSever.class, start).create().startCommand(0, 1);
        ChatPeer.send(ChatPeer.conversation("1", "3"), "明天有空吗");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().size();
    }

    private int notificationsAfterBootAndAMessage(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the broadcast to its receivers before the started-service intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return notificationsAfterAMessage(app);
    }

    @Test
    public void bootStartsWatchServiceWhichLogsChatInOnlyWhileAUserIs() {
        Application app = RuntimeEnvironment.getApplication();
        // With nobody logged in, the service is still started but the message yields no
        // notification; after logging in, the same path yields one.
        assertEquals(0, notificationsAfterBootAndAMessage(app));

        Backend.logIn("13800000003", "123456");
        assertEquals(1, notificationsAfterBootAndAMessage(app));
    }

    @Test
    public void appStartWithAStoredLoginStartsWatchService() {
        Backend.logIn("13800000003", "123456");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, notificationsAfterAMessage(RuntimeEnvironment.getApplication()));
    }
}
