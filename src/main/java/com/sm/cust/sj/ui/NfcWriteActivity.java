/*
 * Uploads the files chosen for the current product once that product's NFC tag is tapped. onCreate
 * finishes at once if SJApplication holds no product, and otherwise picks a layout by brand.
 * onResponse accepts only a tag whose hex id equals the product uid. It then fetches a token,
 * swaps the reader animation for a progress bar and hands the selected files to FileUploadManager.
 * When every file is done, the returned keys are joined into one string, stored on SJApplication,
 * and ProductCaptureActivity opens. An upload error returns the screen to waiting, so another tap
 * retries.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.manager.FileUploadManager;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.net.NetworkResponse;
import com.sm.cust.sj.utils.ByteUtil;
import com.sm.cust.sj.utils.Util;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NfcWriteActivity extends NfcAbsActivity {
    private static final String TAG = "NfcWriteActivity";
    private ImageView mImageViewReaderAnimation;
    private LinearLayout mLinearLayoutProgress;
    private ProgressBar mProgressBar;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The product is read before setContentView, so with no product the activity finishes
        // without any layout.
        Product product = ((SJApplication) getApplication()).getCurrentProduct();
        Log.d(TAG, "onCreate Current Product: " + product);
        if ( null == product) {
            finish();
            return;
        }

        // Any brand other than the three listed falls back to the CTF layout.
        switch (product.getBrand()) {
            case "CTF":
                setContentView(R.layout.activity_write_ctf);
                break;
            case "SIL":
                setContentView(R.layout.activity_write_sil);
                break;
            case "MNG":
                setContentView(R.layout.activity_write_mng);
                break;
            default:
                setContentView(R.layout.activity_write_ctf);
                break;
        }

        // Every brand layout must define these ids, because they are looked up the same way for
        // all of them.
        mImageViewReaderAnimation = findViewById(R.id.animation_iv);
        AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewReaderAnimation.getDrawable();
        animationDrawable.start();
        mLinearLayoutProgress = findViewById(R.id.ll_progress);
        mProgressBar = findViewById(R.id.progressBar);

    }

    @Override
    protected void onResponse(Tag tag) {
        Log.d(TAG, "NFC onResponse: " + ByteUtil.hexToStr(tag.getId()));
        if (!Util.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // A tag with a different id only shows a toast and starts no request.
        if (ByteUtil.hexToStr(tag.getId()).equals(((SJApplication) getApplication()).getCurrentProduct().getUid())) {
            NetworkManager.getRequest().getToken().enqueue(new Callback<NetworkResponse<String>>() {

                @Override
                public void onResponse(Call<NetworkResponse<String>> call, Response<NetworkResponse<String>> response) {
                    Log.d(TAG, "isSuccessful: " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        NetworkResponse<String> result = response.body();
                        Log.d(TAG, String.valueOf(result));
                        if (result != null) {
                            // The reader animation is swapped out only once the token arrives, so
                            // a failed token request leaves the screen waiting for another tap.
                            mImageViewReaderAnimation.setVisibility(View.GONE);
                            ((AnimationDrawable)mImageViewReaderAnimation.getDrawable()).stop();
                            mLinearLayoutProgress.setVisibility(View.VISIBLE);

                            upLoadFiles(((SJApplication)getApplication()).getCurrentSelectFiles(),result.getData());
                        }
                    }
                }

                @Override
                public void onFailure(Call<NetworkResponse<String>> call, Throwable t) {
                    Log.d(TAG, "onFailure: " + t.getMessage());
                    Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                }


            });
        } else {
            Toast.makeText(mContext, "You must use avalid product", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Each call builds a new progressByKey map, so progress from an earlier failed attempt is not
     * carried over. A repeated report for the same key replaces its earlier value instead of
     * adding to it.
     */
    private void upLoadFiles(final List files, String token) {
        final HashMap<String, Double> progressByKey = new HashMap<>();
        // The shared manager's flag is cleared first, since onDestroy sets it.
        FileUploadManager.getInstance().setCancelled(false);
        FileUploadManager.getInstance().upLoad(files, token, new FileUploadManager.OnProgressListener() {
            @Override
            public void complete(List<String> keys) {
                super.complete(keys);
                Log.d(TAG, "upLoadFiles complete: " + keys);
                // List.toString gives "[k1, k2]", and removing the brackets and all spaces leaves
                // "k1,k2".
                String fileKeys = keys.toString().replace("[", "").replace("]", "").replace(" ", "");
                Log.d(TAG, "upLoadFiles complete keys: " + fileKeys);
                ((SJApplication)getApplication()).setCurrentSelectFilesKeys(fileKeys);

                startActivity(new Intent(mContext, ProductCaptureActivity.class));
                // finish keeps this screen off the back stack behind the capture screen.
                finish();
            }

            @Override
            public void progress(String key, double percent) {
                super.progress(key, percent);
                Log.d(TAG, key + " " + percent);
                progressByKey.put(key, percent);
                // Overall progress is the average percentage over all files
                int total = 0;
                for (double value : progressByKey.values()) {
                    total += value * 100;
                }
                Log.d(TAG, "total: " + total + " size: " + progressByKey.size());
                mProgressBar.setProgress(total / files.size());
            }

            @Override
            public void error(String key) {
                super.error(key);
                Log.d(TAG, "upLoadFiles error: " + key);
                // Back to waiting for the tag, so that a tap tries the upload again.
                Toast.makeText(mContext, R.string.upload_fail, Toast.LENGTH_LONG).show();
                // This reverses the swap made when the token arrived, and the next matching tap
                // fetches a new token and restarts every file.
                mLinearLayoutProgress.setVisibility(View.GONE);
                mImageViewReaderAnimation.setVisibility(View.VISIBLE);
                ((AnimationDrawable) mImageViewReaderAnimation.getDrawable()).start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Sets the shared manager's cancelled flag when this screen is destroyed; upLoadFiles
        // resets it before each new upload.
        FileUploadManager.getInstance().setCancelled(true);
        super.onDestroy();
    }


}
