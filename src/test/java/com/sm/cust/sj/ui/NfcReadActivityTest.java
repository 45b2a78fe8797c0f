/*
 * Taps tags on NfcReadActivity after seeding the test server, and checks where each one lands. A
 * UID the server does not know gives an "Unknown Product" toast, and a known product without
 * content opens ProductCreateActivity. A product with content opens ProductProcessActivity with
 * that content, and content behind a password first shows the password panel.
 */
package com.sm.cust.sj.ui;

import android.view.View;
import android.widget.TextView;

import com.sm.cust.sj.AppTest;
import com.sm.cust.sj.R;
import com.sm.cust.sj.bean.EndProduct;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NfcReadActivityTest extends AppTest {

    private ActivityController<NfcReadActivity> read;

    @Before
    public void openRead() {
        read = Robolectric.buildActivity(NfcReadActivity.class).setup();
    }

    @Test
    public void routesATagByItsProductAndContent() {
        tap(read, new byte[]{0x04, 0x0e, 0x0e, 0x0e});
        await(() -> "Unknown Product".equals(ShadowToast.getTextOfLatestToast()));

        // The server keys products by the tag UID as lowercase hex, so bytes 04 a1 b2 c3 match
        // "04a1b2c3".
        NetworkManager.getRequest().postProduct("04a1b2c3", "SIL").blockingFirst();
        tap(read, new byte[]{0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3});
        opens(ProductCreateActivity.class);
        assertEquals("SIL", app.getCurrentProduct().getBrand());

        // The same tag now has content, so the read goes on to ProductProcessActivity with that
        // content in the "data" extra.
        NetworkManager.getRequest().postEndProduct(new EndProduct("04a1b2c3", "image", "k1,k2", "a+b", null)).blockingFirst();
        tap(read, new byte[]{0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3});
        EndProduct content = (EndProduct) opens(ProductProcessActivity.class).getIntent().getSerializableExtra("data");
        assertEquals("k1,k2", content.getFile());
    }

    @Test
    public void asksForThePasswordOfProtectedContent() {
        NetworkManager.getRequest().postProduct("04a1b2c4", "CTF").blockingFirst();
        // The stored password is the MD5 of "1234", so the typed text must hash to it.
        NetworkManager.getRequest().postEndProduct(new EndProduct("04a1b2c4", "video", "k3", "c", Util.md5("1234"))).blockingFirst();
        tap(read, new byte[]{0x04, (byte) 0xa1, (byte) 0xb2, (byte) 0xc4});
        View panel = read.get().findViewById(R.id.ll_password);
        await(() -> panel.getVisibility() == View.VISIBLE);
        TextView password = read.get().findViewById(R.id.editTextPassword);

        // An empty entry and a wrong one both start nothing.
        for (String wrong : new String[]{"", "4321"}) {
            password.setText(wrong);
            read.get().findViewById(R.id.buttonPasswordConfirm).performClick();
            settle();
            assertNull(shadowOf(app).getNextStartedActivity());
        }

        password.setText("1234");
        read.get().findViewById(R.id.buttonPasswordConfirm).performClick();
        EndProduct content = (EndProduct) opens(ProductProcessActivity.class).getIntent().getSerializableExtra("data");
        assertEquals("k3", content.getFile());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
