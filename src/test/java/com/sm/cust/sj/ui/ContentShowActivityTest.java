/*
 * Checks ContentShowActivity end to end. Each test stores content on the stub server and reaches
 * the screen through a tag tap, as a user would, then reads the screen's views and private fields
 * to check what is shown, in which order, and what is cached.
 */
package com.sm.cust.sj.ui;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;
import android.widget.TextView;

import com.sm.cust.sj.AppTest;
import com.sm.cust.sj.R;
import com.sm.cust.sj.bean.EndProduct;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.ui.component.ContentVideoPlayer;
import com.sm.cust.sj.utils.ByteUtil;
import com.sm.cust.sj.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ContentShowActivityTest extends AppTest {

    /**
     * Keys content by its md5, so the same content always gets the same key and the three
     * different images get three keys.
     */
    private static String store(String content) {
        String key = Util.md5(content);
        server.files.put(key, content.getBytes(StandardCharsets.UTF_8));
        return key;
    }

    private ContentShowActivity show(byte[] tag, String brand, String type, String file, String remark) {
        // The uid is the hex of the tag id, so tapping the same id later finds this product.
        String uid = ByteUtil.hexToStr(tag);
        // Both records are written straight to the server, blocking the test thread, so they exist
        // before the tap.
        NetworkManager.getRequest().postProduct(uid, brand).blockingFirst();
        NetworkManager.getRequest().postEndProduct(new EndProduct(uid, type, file, remark, null)).blockingFirst();
        tap(Robolectric.buildActivity(NfcReadActivity.class).setup(), tag);
        opens(ProductProcessActivity.class);
        // NfcReadActivity must start ProductProcessActivity, which in turn must start
        // ContentShowActivity.
        return opens(ContentShowActivity.class).get();
    }

    @Test
    public void showsTheImagesInKeyOrderThenTheRemarkAndActions() {
        List<String> keys = Arrays.asList(store("image 1"), store("image 2"), store("image 3"));
        // The remark is stored URL-encoded, as ProductCaptureActivity sends it; the screen must
        // show it decoded as "a b!".
        ContentShowActivity show = show(new byte[]{4, 1, 1, 1}, "MNG", "image", String.join(",", keys), "a+b%21");
        assertEquals(show.getColor(R.color.mng), brandColor(show));
        View remark = show.findViewById(R.id.ll_remark);
        View actions = show.findViewById(R.id.ll_action);
        await(() -> show.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        // Each downloaded file is named by its key, so the names must equal the keys, in the order
        // of the comma-separated file field.
        for (String path : ReflectionHelpers.<List<String>>getField(show, "mFilePaths")) {
            names.add(new File(path).getName());
        }
        assertEquals(keys, names);

        // Running twice checks that Next restarts the slideshow with the remark hidden.
        for (int replay = 0; replay < 2; replay++) {
            // At most 20 frames of 500 ms, ten seconds in all, for the images to pass; the remark
            // and actions must appear together.
            for (int i = 0; i < 20 && remark.getVisibility() != View.VISIBLE; i++) {
                frame(show, 500);
                assertEquals(remark.getVisibility(), actions.getVisibility());
            }
            // Index 2 is the last of the three images.
            assertEquals(2, (int) ReflectionHelpers.getField(show, "mCurrentImageIndex"));
            assertEquals("a b!", ((TextView) show.findViewById(R.id.textViewRemark)).getText().toString());
            assertEquals(View.VISIBLE, actions.getVisibility());
            show.findViewById(R.id.buttonNext).performClick();
            frame(show, 0);
            assertEquals(View.GONE, remark.getVisibility());
        }
        show.findViewById(R.id.buttonBack).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    public void playsTheVideoThenShowsTheRemark() {
        String key = store("video 1");
        // Gives ShadowMediaPlayer a 1000 ms clip with no preparation delay at the path where
        // downloads are cached, files/ under the app's files directory.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getFilesDir() + "/files/" + key), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ContentShowActivity show = show(new byte[]{4, 1, 1, 2}, "SIL", "video", key, "v");
        assertEquals(show.getColor(R.color.sil), brandColor(show));
        View remark = show.findViewById(R.id.ll_remark);
        ContentVideoPlayer player = show.findViewById(R.id.videoplayer);
        await(() -> player.getVisibility() == View.VISIBLE);
        // The display's part: the player's surface becomes available, and playback starts.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        // Each check advances 100 ms and draws, so the 1000 ms clip needs about ten checks to play
        // through, and its end brings the remark.
        await(() -> {
            frame(show, 100);
            return remark.getVisibility() == View.VISIBLE;
        });
        assertEquals("v", ((TextView) show.findViewById(R.id.textViewRemark)).getText().toString());
    }

    @Test
    public void downloadsAFileOnlyWhenItIsNotCachedAndOnlyIntoItsFolder() throws Exception {
        String key = store("cached");
        ContentShowActivity show = show(new byte[]{4, 1, 1, 3}, "CTF", "image", key, "c");
        await(() -> show.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        // Downloads are cached under files/ in the app's files directory, named by key.
        File cached = new File(show.getFilesDir(), "files/" + key);
        String url = System.getProperty(NetworkManager.SERVER) + "files/" + key;

        // Changing the server's copy shows whether the next call downloads: it must return the
        // cached path and leave "cached" in place.
        server.files.put(key, "changed".getBytes(StandardCharsets.UTF_8));
        assertEquals(cached.getAbsolutePath(), show.downFile(url, key));
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        // A damaged cached copy is not reused: the next call writes the server's current bytes
        // over it.
        Files.write(cached.toPath(), "damaged".getBytes(StandardCharsets.UTF_8));
        show.downFile(url, key);
        assertEquals("changed", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

        assertNull(show.downFile(url.replace(key, "missing"), "missing"));
        // A key that climbs out of the folder must be refused, and nothing may appear at
        // files/../x, that is x in the files directory.
        assertNull(show.downFile(url, "../x"));
        assertFalse(new File(show.getFilesDir(), "x").exists());
    }

    @Test
    public void showsWithoutAProductAndPastAFailedLookup() {
        // With the server stopped, the product lookup fails; clearing the field makes the next
        // setUpApp start a new server.
        server.stop();
        server = null;
        // The extras are given directly, with no tag tap and no current product.
        ContentShowActivity show = Robolectric.buildActivity(ContentShowActivity.class, new Intent()
                .putExtra("type", "image").putExtra("file", "k").putExtra("remark", "r")).setup().get();
        // With no product the screen falls back to the CTF colour, and it still shows the banner.
        assertEquals(show.getColor(R.color.ctf), brandColor(show));
        await(() -> show.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
    }
}
