/*
 * Has no layout of its own. It unpacks the EndProduct from the "data" extra into plain "type",
 * "file" and "remark" extras, then finishes, so Back from ContentShowActivity skips it. The remark
 * is passed on still URL-encoded.
 */
package com.sm.cust.sj.ui;

import android.content.Intent;
import android.os.Bundle;

import com.sm.cust.sj.bean.EndProduct;

/**
 * Hands the content found for a product ("data") on to ContentShowActivity.
 */
public class ProductProcessActivity extends NfcAbsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EndProduct product = (EndProduct) getIntent().getSerializableExtra("data");
        Intent intent = new Intent(this, ContentShowActivity.class);
        intent.putExtra("type", product.getType());
        intent.putExtra("file", product.getFile());
        intent.putExtra("remark", product.getRemark());
        startActivity(intent);
        finish();
    }
}
