/*
 * Does its whole job in onCreate, with no layout. It gathers the application's current product,
 * file type, file keys, remark and password into an EndProduct, posts it on an IO thread and
 * handles the reply on the main thread. Only a reply with code 0 leaves the screen; any other code
 * shows a toast, and a failed call is only logged, so in both cases the screen stays open.
 */
package com.sm.cust.sj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.EndProduct;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.net.NetworkResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Saves the uploaded content as the current product's record, then goes back to NfcReadActivity
 * for the next tag.
 */
public class ProductCaptureActivity extends NfcAbsActivity {
    private static final String TAG = "ProductCaptureActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SJApplication application = (SJApplication) getApplication();
        String remark = null;
        try {
            // The remark travels URL-encoded: "a b!" becomes "a+b%21", the form
            // ContentShowActivityTest stores and expects to see shown as "a b!".
            remark = URLEncoder.encode(application.getCurrentContentRemark(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        EndProduct product = new EndProduct(application.getCurrentProduct().getUid(),
                application.getCurrentSelectFileType(), application.getCurrentSelectFilesKeys(),
                remark, application.getCurrentContentPassword());

        NetworkManager.getRequest().postEndProduct(product)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NetworkResponse<EndProduct>>() {
                    @Override
                    public void accept(NetworkResponse<EndProduct> response) {
                        Log.d(TAG, "accept: " + response);
                        // A non-zero code shows the server's message followed by the code in
                        // brackets, and the screen stays open.
                        if (response.getCode() != 0) {
                            Toast.makeText(ProductCaptureActivity.this, response.getMessage() + "(" + response.getCode() + ")", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent(ProductCaptureActivity.this, NfcReadActivity.class);
                        // With CLEAR_TOP, an NfcReadActivity already in the task is brought back
                        // and every screen above it is closed, so the creation screens do not stay
                        // behind it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        Log.d(TAG, "onError: " + t);
                    }
                });
    }
}
