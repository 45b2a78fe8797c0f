/*
 * Checks that LauncherActivity starts nothing for its first 900 ms, then at one second opens
 * LoginActivity while no login flag is saved, or NfcReadActivity once "isUserOnLine" is saved as
 * true, and finishes itself either way.
 */
package com.sm.cust.sj.ui;

import android.os.Looper;

import com.sm.cust.sj.AppTest;
import com.sm.cust.sj.bean.SettingConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LauncherActivityTest extends AppTest {

    @Test
    public void routesByTheSavedLoginFlagAfterOneSecond() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Idling 900 ms and then another 100 ms brackets the delay: nothing may have started
        // before 900 ms, and LoginActivity must have started by 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        opens(LoginActivity.class);
        assertTrue(launcher.get().isFinishing());

        SettingConfig.save(app, "isUserOnLine", true);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        opens(NfcReadActivity.class);
        assertTrue(launcher.get().isFinishing());
    }
}
