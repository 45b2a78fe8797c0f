/*
 * Shows the launcher layout for one second. Then it opens the NFC read screen if the saved
 * "isUserOnLine" flag is true, or the login screen otherwise, including when the flag was never
 * saved. It finishes itself either way, so Back does not return here.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sm.cust.sj.R;
import com.sm.cust.sj.bean.SettingConfig;

public class LauncherActivity extends NfcAbsActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        mContext = this;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SettingConfig.load(mContext, "isUserOnLine", false)) {
                    startActivity(new Intent(LauncherActivity.this, NfcReadActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
                    finish();
                }
            }
        }, 1000);
    }
}
