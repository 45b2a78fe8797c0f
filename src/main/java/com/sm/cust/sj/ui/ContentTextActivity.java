/*
 * Collects a remark for the content picked on the previous screen, using a layout chosen by the
 * current product's brand. Preview stores a non-empty remark on the application and opens
 * ContentPreviewActivity. An empty remark shows a hint toast instead, and the screen stays open.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.Product;

public class ContentTextActivity extends NfcAbsActivity implements View.OnClickListener {
    private static final String TAG = "ContentTextActivity";
    private Context mContext;

    private AppCompatEditText mEditTextRemark;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Product p = ((SJApplication) getApplication()).getCurrentProduct();
        Log.d(TAG, "onCreate Current Product: " + p);
        // Brands other than the three listed use the CTF layout.
        if (p != null) {
            switch (p.getBrand()) {
                case "CTF":
                    setContentView(R.layout.activity_content_text_ctf);
                    break;
                case "SIL":
                    setContentView(R.layout.activity_content_text_sil);
                    break;
                case "MNG":
                    setContentView(R.layout.activity_content_text_mng);
                    break;
                default:
                    setContentView(R.layout.activity_content_text_ctf);
                    break;
            }
        }

        mEditTextRemark = findViewById(R.id.editTextRemark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonPreview:
                String remark = mEditTextRemark.getText().toString();
                // Only emptiness is checked, so a remark made of spaces is still accepted and
                // stored.
                if (remark != null && !remark.isEmpty()) {
                    ((SJApplication) getApplication()).setCurrentContentRemark(remark);
                    // The preview screen reads the remark from the application, not from this
                    // intent.
                    startActivity(new Intent(mContext, ContentPreviewActivity.class));
                } else {
                    Toast.makeText(mContext, R.string.remark_hint_message, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
