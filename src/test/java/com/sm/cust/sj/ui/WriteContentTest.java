/*
 * Runs the write flow end to end. A product, picked files, a remark and a password are set on the
 * app, and tapping that product's tag on NfcWriteActivity uploads each file to the test server
 * under its MD5. Tapping the tag on NfcReadActivity and giving the password then shows the saved
 * content. A second case checks that a failed upload is reported and leaves the activity waiting
 * for a tag.
 */
package com.sm.cust.sj.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sm.cust.sj.AppTest;
import com.sm.cust.sj.R;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WriteContentTest extends AppTest {

    /**
     * Seeding Random with the size makes the bytes the same on every run; a size of 0 writes an
     * empty file.
     */
    private File file(String name, int size) throws Exception {
        byte[] content = new byte[size];
        new Random(size).nextBytes(content);
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    @Test
    public void uploadsThePicksToTheTaggedProductAndSavesItsRecord() throws Exception {
        byte[] tag = {6, 0, 0, 1};
        app.setCurrentProduct(NetworkManager.getRequest().postProduct("06000001", "SIL").blockingFirst().getData());
        // 1536 KiB is 1.5 MiB, so one file is larger than a MiB while the other is only 1000
        // bytes.
        File big = file("big", 1536 * 1024);
        File small = file("small", 1000);
        app.setCurrentSelectFileType("image");
        app.setCurrentSelectFiles(Arrays.asList(big.getPath(), small.getPath()));
        app.setCurrentContentRemark("Hello, wörld & all!");
        app.setCurrentContentPassword(Util.md5("pw"));
        ActivityController<NfcWriteActivity> write = Robolectric.buildActivity(NfcWriteActivity.class).setup();
        // A SIL product gives the sil brand color.
        assertEquals(write.get().getColor(R.color.sil), brandColor(write.get()));

        // Tag 06000002 differs from the current product's 06000001, so the write is refused.
        tap(write, new byte[]{6, 0, 0, 2});
        assertEquals("You must use avalid product", ShadowToast.getTextOfLatestToast());

        tap(write, tag);
        opens(ProductCaptureActivity.class);
        assertEquals(View.VISIBLE, write.get().findViewById(R.id.ll_progress).getVisibility());
        assertEquals(100, ((ProgressBar) write.get().findViewById(R.id.progressBar)).getProgress());
        // The content keys are each file's MD5 joined by a comma, in the order the files were
        // picked, and the server holds each file's bytes under its key.
        String keys = Util.md5(big) + "," + Util.md5(small);
        assertEquals(keys, app.getCurrentSelectFilesKeys());
        assertArrayEquals(Files.readAllBytes(big.toPath()), server.files.get(Util.md5(big)));
        assertArrayEquals(Files.readAllBytes(small.toPath()), server.files.get(Util.md5(small)));
        ActivityController<NfcReadActivity> read = opens(NfcReadActivity.class);

        tap(read, tag);
        await(() -> read.get().findViewById(R.id.ll_password).getVisibility() == View.VISIBLE);
        ((TextView) read.get().findViewById(R.id.editTextPassword)).setText("pw");
        read.get().findViewById(R.id.buttonPasswordConfirm).performClick();
        opens(ProductProcessActivity.class);
        ContentShowActivity show = opens(ContentShowActivity.class).get();
        assertEquals(keys, show.getIntent().getStringExtra("file"));
        assertEquals("image", show.getIntent().getStringExtra("type"));
        // The remark keeps its non-ASCII letter and its ampersand on the way through the server.
        assertEquals("Hello, wörld & all!", ((TextView) show.findViewById(R.id.textViewRemark)).getText().toString());
        assertTrue(write.get().isFinishing());
    }

    @Test
    public void reportsAFailedUploadAndWaitsForTheTagAgain() throws Exception {
        byte[] tag = {6, 0, 0, 3};
        app.setCurrentProduct(NetworkManager.getRequest().postProduct("06000003", "CTF").blockingFirst().getData());
        app.setCurrentSelectFileType("image");
        // The only picked file is empty, and the upload is expected to fail.
        app.setCurrentSelectFiles(Arrays.asList(file("empty", 0).getPath()));
        ActivityController<NfcWriteActivity> write = Robolectric.buildActivity(NfcWriteActivity.class).setup();
        tap(write, tag);
        await(() -> write.get().getString(R.string.upload_fail).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress panel is hidden and animation_iv is shown again.
        assertEquals(View.GONE, write.get().findViewById(R.id.ll_progress).getVisibility());
        assertEquals(View.VISIBLE, write.get().findViewById(R.id.animation_iv).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
