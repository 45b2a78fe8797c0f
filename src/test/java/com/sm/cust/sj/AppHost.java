/*
 * main sets up what the app needs from outside, runs host through JUnit so that Robolectric's
 * runner supplies the Android sandbox, and turns the result into the exit code. host then plays
 * the system's part, starting each screen the app asks for.
 */
package com.sm.cust.sj;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sm.cust.sj.net.NetworkManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: with Robolectric as the Android host, it starts the stub server,
 * creates SJApplication from the manifest, starts the manifest's launcher activity, runs the main
 * looper in real time, and opens each screen the app starts, printing its name. It stops once no
 * screen has opened for three seconds. Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) throws Exception {
        // Port 0 lets the system choose a free port, which port() reads back.
        StubServer server = new StubServer(0);
        // Set before JUnit runs, so the app's client finds the stub server when it reads the
        // property.
        System.setProperty(NetworkManager.SERVER, "http://127.0.0.1:" + server.port() + "/");
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Time inside the sandbox is Robolectric's; the looper is moved on by the real clock.
        long lastOpened = Instant.now().toEpochMilli();
        long now = lastOpened;
        // lastOpened moves forward each time a screen opens, so the loop ends three seconds after
        // the last one.
        while (now - lastOpened < 3000) {
            if (intent != null) {
                String name = intent.getComponent().getClassName();
                // setup takes the screen to the resumed, visible state.
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
                System.out.println(name.substring(name.lastIndexOf('.') + 1));
                lastOpened = Instant.now().toEpochMilli();
            }
            Thread.sleep(10);
            long then = now;
            now = Instant.now().toEpochMilli();
            // The looper advances by the real time since the last round, so delayed posts fire on
            // schedule while network threads work during the sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - then));
            // Null when the app started nothing, which leaves the clock running toward the limit.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }
}
