/*
 * Walks the creation screens one at a time. Each test sets the application's current product
 * through the stub server, plus the selections the screen expects, opens the screen under
 * Robolectric, clicks its views, and checks what it stores in SJApplication and which screen it
 * starts. Permission prompts and the picker are answered through ShadowActivity results instead of
 * the real system.
 */
package com.sm.cust.sj.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sm.cust.sj.AppTest;
import com.sm.cust.sj.R;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.utils.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateContentTest extends AppTest {

    private void product(String uid, String brand) {
        // Registers the product on the server and makes the reply's data the current product,
        // which the creation screens need or they close.
        app.setCurrentProduct(NetworkManager.getRequest().postProduct(uid, brand).blockingFirst().getData());
    }

    private List<String> files(String... contents) throws Exception {
        List<String> paths = new ArrayList<>();
        for (String content : contents) {
            // files("a") writes a file named a, holding "a", in the cache directory.
            File file = new File(app.getCacheDir(), content);
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            paths.add(file.getPath());
        }
        return paths;
    }

    private static Intent picked(List<String> paths) {
        Intent data = new Intent();
        // An empty pick returns an Intent with no ClipData, as when the user picks nothing.
        if (!paths.isEmpty()) {
            // The first item must go into newRawUri; the rest are added one by one, in order.
            ClipData clip = ClipData.newRawUri(null, Uri.fromFile(new File(paths.get(0))));
            for (String path : paths.subList(1, paths.size())) {
                clip.addItem(new ClipData.Item(Uri.fromFile(new File(path))));
            }
            data.setClipData(clip);
        }
        return data;
    }

    private static void answer(ShadowActivity screen, int result) {
        // The permission prompt shows up as an activity started for result; exactly one must be
        // pending.
        ShadowActivity.IntentForResult ask = screen.getNextStartedActivityForResult();
        assertNull(screen.getNextStartedActivityForResult());
        // Answers as the system does, with the requested permission names and one grant result for
        // each.
        screen.receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void closesTheScreensWithoutACurrentProduct() {
        // create() alone is enough: without a current product each screen finishes during
        // onCreate.
        assertTrue(Robolectric.buildActivity(ContentSelectActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ContentPreviewActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(NfcWriteActivity.class).create().get().isFinishing());
    }

    @Test
    public void choosesPicturesOrAVideo() {
        product("05000001", "SIL");
        ProductCreateActivity create = Robolectric.buildActivity(ProductCreateActivity.class).setup().get();
        // Clicking Video must store "video" before ContentSelectActivity opens, and the add label
        // and brand colour follow the type and brand.
        create.findViewById(R.id.buttonVideo).performClick();
        assertEquals("video", app.getCurrentSelectFileType());
        ContentSelectActivity select = opens(ContentSelectActivity.class).get();
        assertEquals(select.getString(R.string.video_add), ((TextView) select.findViewById(R.id.textViewAdd)).getText().toString());
        assertEquals(select.getColor(R.color.sil), brandColor(select));

        // ProductCreateActivity stayed open, so it can be clicked again; Image switches the type
        // back.
        create.findViewById(R.id.buttonImage).performClick();
        assertEquals("image", app.getCurrentSelectFileType());
        select = opens(ContentSelectActivity.class).get();
        assertEquals(select.getString(R.string.picture_add), ((TextView) select.findViewById(R.id.textViewAdd)).getText().toString());
    }

    @Test
    public void asksForStorageThenPicksImages() throws Exception {
        product("05000002", "CTF");
        app.setCurrentSelectFileType("image");
        ContentSelectActivity select = Robolectric.buildActivity(ContentSelectActivity.class).setup().get();
        ShadowActivity screen = shadowOf(select);
        View add = select.findViewById(R.id.ll_add);
        View actions = select.findViewById(R.id.ll_action);
        View banner = select.findViewById(R.id.banner);
        select.findViewById(R.id.imageViewAdd).performClick();
        // A denied permission must not open the picker.
        answer(screen, PackageManager.PERMISSION_DENIED);
        assertNull(screen.getNextStartedActivityForResult());

        List<String> paths = files("a", "b", "c");
        // Three rounds, with three picks, then none, then three again, check that each result
        // replaces the previous one and that an empty result hides the banner.
        for (List<String> pick : Arrays.asList(paths, new ArrayList<String>(), paths)) {
            select.findViewById(R.id.imageViewAdd).performClick();
            // Each click asks for the permission again and needs its own answer before the picker
            // starts.
            answer(screen, PackageManager.PERMISSION_GRANTED);
            ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            // The picker must ask for any image type and allow several picks.
            assertEquals("image/*", picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
            assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            screen.receiveResult(picker.intent, Activity.RESULT_OK, picked(pick));
            assertEquals(pick, app.getCurrentSelectFiles());
            // With picks the add area hides and the actions show; an empty pick reverses that.
            assertEquals(pick.isEmpty() ? View.VISIBLE : View.GONE, add.getVisibility());
            assertEquals(pick.isEmpty() ? View.GONE : View.VISIBLE, actions.getVisibility());
            if (pick.isEmpty()) {
                assertEquals(View.GONE, banner.getVisibility());
            }
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Next opens ContentTextActivity while this screen stays; Back then returns it to its
        // empty state, with the add area shown and the banner hidden.
        select.findViewById(R.id.buttonNext).performClick();
        opens(ContentTextActivity.class);
        select.findViewById(R.id.buttonBack).performClick();
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void picksOneVideo() throws Exception {
        product("05000003", "MNG");
        app.setCurrentSelectFileType("video");
        // Granting beforehand lets the click open the picker with no prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentSelectActivity select = Robolectric.buildActivity(ContentSelectActivity.class).setup().get();
        select.findViewById(R.id.imageViewAdd).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals("video/*", picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)[0]);
        // The default of true makes sure the extra is set to false: a video is picked alone.
        assertEquals(false, picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
        List<String> video = files("v");
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK, picked(video));
        assertEquals(video, app.getCurrentSelectFiles());
        assertEquals(View.VISIBLE, select.findViewById(R.id.videoplayer).getVisibility());
        assertEquals(View.VISIBLE, select.findViewById(R.id.ll_action).getVisibility());
    }

    @Test
    public void writesARemark() {
        // An unknown brand gets the CTF colour.
        product("05000004", "OTHER");
        ContentTextActivity text = Robolectric.buildActivity(ContentTextActivity.class).setup().get();
        assertEquals(text.getColor(R.color.ctf), brandColor(text));
        // An empty remark shows the hint toast and opens nothing.
        text.findViewById(R.id.buttonPreview).performClick();
        assertEquals(text.getString(R.string.remark_hint_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        ((TextView) text.findViewById(R.id.editTextRemark)).setText("a b!");
        text.findViewById(R.id.buttonPreview).performClick();
        // The remark is stored as typed; URL-encoding happens later, in ProductCaptureActivity.
        assertEquals("a b!", app.getCurrentContentRemark());
        opens(ContentPreviewActivity.class);
    }

    @Test
    public void previewsThePicksThenTheRemarkAndActions() throws Exception {
        product("05000005", "MNG");
        app.setCurrentSelectFileType("image");
        app.setCurrentSelectFiles(files("p1", "p2"));
        app.setCurrentContentRemark("hello");
        ContentPreviewActivity preview = Robolectric.buildActivity(ContentPreviewActivity.class).setup().get();
        assertEquals(preview.getColor(R.color.mng), brandColor(preview));
        View remark = preview.findViewById(R.id.ll_remark);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.banner).getVisibility());
        // Each check advances 500 ms and draws; the remark and actions must change together, and
        // the wait ends once the remark shows.
        await(() -> {
            frame(preview, 500);
            assertEquals(remark.getVisibility(), preview.findViewById(R.id.ll_action).getVisibility());
            return remark.getVisibility() == View.VISIBLE;
        });
        assertEquals("hello", ((TextView) preview.findViewById(R.id.textViewRemark)).getText().toString());
        // Next opens ContentConfirmActivity, and Back finishes the preview.
        preview.findViewById(R.id.buttonNext).performClick();
        opens(ContentConfirmActivity.class);
        preview.findViewById(R.id.buttonBack).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void confirmsWithOrWithoutAPassword() {
        product("05000006", "SIL");
        ContentConfirmActivity confirm = Robolectric.buildActivity(ContentConfirmActivity.class).setup().get();
        // Set after the screen opens, to show that confirming without a password clears an earlier
        // one to null.
        app.setCurrentContentPassword("old");
        confirm.findViewById(R.id.buttonConfirm).performClick();
        assertNull(app.getCurrentContentPassword());
        opens(NfcWriteActivity.class);

        confirm = Robolectric.buildActivity(ContentConfirmActivity.class).setup().get();
        ((TextView) confirm.findViewById(R.id.checkBoxPassword)).performClick();
        // With the password box ticked, Confirm shows the password panel instead of moving on.
        confirm.findViewById(R.id.buttonConfirm).performClick();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_password).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.ll_confirm).getVisibility());
        // An empty password starts nothing.
        confirm.findViewById(R.id.buttonPasswordConfirm).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ((TextView) confirm.findViewById(R.id.editTextPassword)).setText("1234");
        confirm.findViewById(R.id.buttonPasswordConfirm).performClick();
        // The password is kept as its md5, not as typed.
        assertEquals(Util.md5("1234"), app.getCurrentContentPassword());
        opens(NfcWriteActivity.class);
    }
}
