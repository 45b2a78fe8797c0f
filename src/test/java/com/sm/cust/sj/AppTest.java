/*
 * Base of the UI tests. setUpApp gives each test the stub server and the application. await and
 * settle run the main looper while real threads finish their work. opens, frame and tap stand in
 * for the system opening screens, drawing them and delivering tags, and brandColor reads what a
 * screen shows.
 */
package com.sm.cust.sj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sm.cust.sj.net.NetworkManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server, which the sj.server setting names, and
 * does the host's part: it opens the screens that the app starts and delivers NFC tags.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one server serves every test; a test that stops it sets it to null, and the next
     * setUpApp starts a fresh one.
     */
    protected static StubServer server;

    protected SJApplication app;

    @Before
    public void setUpApp() throws IOException {
        if (server == null) {
            // The port comes from the sj.server property that the app's client also reads, so the
            // property must name a URL with an explicit port.
            server = new StubServer(Uri.parse(System.getProperty(NetworkManager.SERVER)).getPort());
        }
        app = (SJApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, with other threads' work arriving, until the condition holds.
     */
    protected static void await(BooleanSupplier condition) {
        // The condition is checked before each round, so a condition that already holds returns at
        // once; 1000 rounds of about 10 ms give roughly ten seconds before failing.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1000) {
                fail("timed out");
            }
            // idle runs only the tasks due now; the sleep that follows lets IO threads post their
            // answers.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper for half a second, for the answers of calls whose outcome is that
     * nothing happens.
     */
    protected static void settle() {
        int[] rounds = {0};
        // The counter passes 50 on the 51st check, after 50 rounds of about 10 ms each; the
        // one-element array lets the lambda change it.
        await(() -> ++rounds[0] > 50);
    }

    /**
     * Waits for the app to start an activity, checks that it is the given one, and opens it.
     */
    protected <T extends Activity> ActivityController<T> opens(Class<T> activity) {
        Intent[] started = new Intent[1];
        // Taking the next started activity removes it from the queue, so each call checks a new
        // start.
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(activity, started[0]).setup();
    }

    /**
     * Lets time pass on the screen in front, then draws it as the display does; scrolls move on
     * only while the screen is drawn.
     */
    protected static void frame(Activity screen, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        View decor = screen.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * @return the background colour of the screen's layout, which tells the brands apart
     */
    protected static int brandColor(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Assumes the layout's root is the first child of the content view and has a plain colour
        // background.
        return ((ColorDrawable) content.getChildAt(0).getBackground()).getColor();
    }

    /**
     * Delivers a tag with the given id to the screen in front, as NFC foreground dispatch does.
     */
    protected static void tap(ActivityController<?> screen, byte[] id) {
        Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0L);
        // newIntent reaches NfcAbsActivity.onNewIntent, which passes the tag to onResponse; the
        // mock tag has no technologies, only the id.
        screen.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id));
    }
}
