/*
 * Gives every screen the same NFC handling. onCreate prepares a pending intent that reopens the
 * screen itself, onResume and onPause switch foreground dispatch on and off, and onNewIntent pulls
 * the tag out of the delivered intent. Intents without a tag are ignored.
 */
package com.sm.cust.sj.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

/**
 * Base of every screen. While a screen is in front, NFC tags are dispatched to it, and the Tag of
 * each is handed to onResponse.
 */
public abstract class NfcAbsActivity extends Activity {

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP makes a dispatched tag arrive in onNewIntent of the screen in front instead
        // of starting another copy of it.
        Intent intent = new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The pending intent must be mutable so the system can add the tag extras to it.
        mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null on a device without NFC; the screen then works, but no tags arrive.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            onResponse(tag);
        }
    }

    /**
     * Called with each tag found while the screen is in front. Does nothing unless overridden.
     */
    protected void onResponse(Tag tag) {
    }
}
