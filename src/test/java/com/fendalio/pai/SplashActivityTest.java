/*
 * Checks the launch flow. The first launch goes from SplashActivity to WelcomeActivity, whose
 * start button opens MainActivity, which is then held in MainActivity.mainActivity. A later launch
 * in the same test goes straight to MainActivity, so whatever marks the first launch persists
 * between the two launch calls.
 */
package com.fendalio.pai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fendalio.pai.ui.MainActivity;
import com.fendalio.pai.ui.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the simulated clock by two seconds so that a start posted with a delay of up to
        // that long fires; otherwise no started activity would be recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsWelcomeThenHomeAndLaterLaunchesGoHome() {
        Intent first = launch();
        assertEquals(WelcomeActivity.class.getName(), first.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, first).setup().get();
        welcome.findViewById(R.id.btn_welcome_start).performClick();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Building the home screen must make it the instance held in the static field.
        assertEquals(main, MainActivity.mainActivity);

        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
