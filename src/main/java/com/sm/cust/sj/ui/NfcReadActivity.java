/*
 * Looks up the product behind an NFC tag and routes to the next screen. The tag id, as a hex
 * string, goes to getProduct, and a found product is stored on SJApplication. A second request for
 * the end product then decides where to go. Returned data opens ProductProcessActivity, code 404
 * opens ProductCreateActivity, and the message "need a valid password" reveals a password row.
 * That row's confirm button repeats the end-product request with Util.md5 of the typed password.
 * mUID is shared between the tag chain and the password request, so a password always applies to
 * the last accepted tag.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.Tag;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.EndProduct;
import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.net.NetworkResponse;
import com.sm.cust.sj.utils.ByteUtil;
import com.sm.cust.sj.utils.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class NfcReadActivity extends NfcAbsActivity implements View.OnClickListener {
    private static final String TAG = "NfcReadActivity";

    private ImageView mImageViewReaderAnimation;
    private Context mContext;
    private LinearLayout mLinearLayoutPassword;
    private EditText mEditTextPassword;
    /**
     * Hex id of the last tag accepted while online. It stays null until such a tag is read.
     */
    private String mUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        mContext = this;
        mImageViewReaderAnimation = findViewById(R.id.animation_iv);
        // The image in the layout must hold an AnimationDrawable, or this cast fails. It animates
        // while the screen waits for a tag.
        AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewReaderAnimation.getDrawable();
        animationDrawable.start();
        mLinearLayoutPassword = findViewById(R.id.ll_password);
        // Stays hidden until the server asks for a password.
        mLinearLayoutPassword.setVisibility(View.GONE);
        mEditTextPassword = findViewById(R.id.editTextPassword);
    }

    @Override
    protected void onResponse(Tag tag) {
        Log.d(TAG, "NFC onResponse: " + ByteUtil.hexToStr(tag.getId()));
        // An offline read returns before mUID changes, so a later password still targets the
        // previous tag.
        if (!Util.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        mUID = ByteUtil.hexToStr(tag.getId());
        // The requests run on the io scheduler. The product check and its toast switch to the main
        // thread, the second request is built on io, and the final observer runs on the main
        // thread again.
        NetworkManager.getRequest()
                .getProduct(mUID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<NetworkResponse<Product>>() {
                    @Override
                    public void accept(NetworkResponse<Product> response) throws Exception {
                        Log.d(TAG, "accept: " + response.toString());
                        // A found product is stored application-wide, which is where
                        // NfcWriteActivity reads it. Otherwise a toast is shown, and the flatMap
                        // below yields an empty stream.
                        if (response != null && response.getData() != null) {
                            ((SJApplication) mContext.getApplicationContext()).setCurrentProduct(response.getData());
                        } else {
                            Toast.makeText(mContext, "Unknown Product", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<NetworkResponse<Product>, ObservableSource<NetworkResponse<EndProduct>>>() {
                    @Override
                    public ObservableSource<NetworkResponse<EndProduct>> apply(NetworkResponse<Product> response) throws Exception {
                        if (response != null && response.getData() != null) {
                            Log.d(TAG, "apply: " + response.toString());
                            // The first end-product request passes null in place of a password.
                            return NetworkManager.getRequest().getEndProduct(mUID, null);
                        }
                        // Empty completes without emitting, so an unknown tag leads to no
                        // navigation.
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetworkResponse<EndProduct>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NetworkResponse<EndProduct> response) {
                        Log.d(TAG, "onNext: " + response.toString());
                        // Outcomes are tested in order: data first, then code 404, then the exact,
                        // case-sensitive message. Any other response is ignored without a message.
                        if (response != null) {
                            if (response.getData() != null) {
                                Intent intent = new Intent(NfcReadActivity.this, ProductProcessActivity.class);
                                intent.putExtra("data", response.getData());
                                mContext.startActivity(intent);

                            } else if (response.getCode() == 404) {
                                mContext.startActivity(new Intent(NfcReadActivity.this, ProductCreateActivity.class));
                            } else if ("need a valid password".equals(response.getMessage())) {
                                showPasswordInput();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // RxJava routes errors from either request here, including an exception
                        // thrown inside accept, and all of them show the network toast.
                        Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showPasswordInput() {
        mLinearLayoutPassword.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonPasswordConfirm) {
            String pwd = mEditTextPassword.getText().toString();
            // An empty password sends nothing. The server receives the Util.md5 result in place of
            // the typed text.
            if (!pwd.isEmpty()) {
                NetworkManager.getRequest()
                        .getEndProduct(mUID, Util.md5(pwd))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<NetworkResponse<EndProduct>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(NetworkResponse<EndProduct> response) {
                                Log.d(TAG, "onNext: " + response.toString());
                                // On success the row is hidden and cleared so the password does
                                // not carry over. A response without data leaves the row shown and
                                // says nothing.
                                if (response.getData() != null) {
                                    mLinearLayoutPassword.setVisibility(View.GONE);
                                    mEditTextPassword.setText(null);
                                    Intent intent = new Intent(NfcReadActivity.this, ProductProcessActivity.class);
                                    intent.putExtra("data", response.getData());
                                    mContext.startActivity(intent);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        }
    }

    /**
     * The empty body makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
