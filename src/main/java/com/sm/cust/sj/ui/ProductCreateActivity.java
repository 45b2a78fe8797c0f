/*
 * Records the content type the user chooses in SJApplication and opens ContentSelectActivity,
 * which reads it. This screen stays open, so coming back allows another choice.
 */
package com.sm.cust.sj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;

import static com.sm.cust.sj.bean.ProductConstant.FILE_TYPE_IMAGE;
import static com.sm.cust.sj.bean.ProductConstant.FILE_TYPE_VIDEO;

/**
 * Opened for a product that has no content yet: the user chooses pictures or a video.
 */
public class ProductCreateActivity extends NfcAbsActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_create);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than buttonVideo selects pictures, so buttonImage gives
        // FILE_TYPE_IMAGE, which CreateContentTest sees as "image".
        String type = v.getId() == R.id.buttonVideo ? FILE_TYPE_VIDEO : FILE_TYPE_IMAGE;
        ((SJApplication) getApplication()).setCurrentSelectFileType(type);
        startActivity(new Intent(this, ContentSelectActivity.class));
    }
}
