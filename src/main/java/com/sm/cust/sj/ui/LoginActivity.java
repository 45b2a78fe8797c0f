/*
 * Signs a user in with a phone number and a one-time code. Tapping the get-code view signs the
 * request parameters with RSA and asks the server for a code. A successful reply stores the code
 * in mVerificationCode and starts a 60-second countdown that makes the view unclickable. Tapping
 * done checks the agreement box and compares the typed code with the stored one, then posts the
 * number. On a zero result code it saves the online flag, user id and mobile through
 * SettingConfig, opens NfcReadActivity and finishes. Every click is first gated on network
 * availability, and Retrofit's enqueue delivers callbacks on the main thread, so they update views
 * directly.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.cust.sj.R;
import com.sm.cust.sj.app.NativeAppKey;
import com.sm.cust.sj.bean.SettingConfig;
import com.sm.cust.sj.bean.User;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.net.NetworkResponse;
import com.sm.cust.sj.utils.RSAUtils;
import com.sm.cust.sj.utils.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick switch, keyed by view id, handles the done, get-code, agreement and privacy views.
 */
public class LoginActivity extends NfcAbsActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";


    /**
     * Holds the code from the last successful get-code reply and stays null until then.
     * String.equals returns false against null, so a done tap made before any code arrives is
     * always refused.
     */
    private String mVerificationCode;

    /**
     * Opened in WebViewActivity through its "url" extra by the agreement and privacy cases.
     */
    private static final String URL_AGREEMENT = "https://agreements.example/resources/agreement/agreement.html";
    private static final String URL_PRIVACY = "https://agreements.example/resources/agreement/privacy.html";
    private EditText mEditTextNumber;
    private EditText mEditTextCode;
    private Context mContext;
    private CheckBox mCheckBox;
    private TextView mTextViewGetCode;
    /**
     * Only setCountDownTimer assigns this, replacing it on every successful code request.
     */
    private CountDownTimer mVerificationCountDownTimer;
    private Button mButtonDone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Kept so the anonymous Retrofit callbacks can show toasts and write settings.
        mContext = this;
        mButtonDone = findViewById(R.id.done);
        mEditTextNumber = findViewById(R.id.et_input_number);
        mEditTextCode = findViewById(R.id.et_input_code);
        mTextViewGetCode = findViewById(R.id.tv_get_code);
        mCheckBox = findViewById(R.id.checkBox);

    }


    @Override
    public void onClick(View v) {

        // The check runs before the switch, so while offline even the agreement and privacy links
        // are refused.
        if (!Util.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the two web page cases use this intent; the other cases build their own or none.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.done:
                if (!mCheckBox.isChecked()) {
                    Toast.makeText(mContext, R.string.please_check_agreement_privacy, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The comparison is exact and case-sensitive, and the server is not asked to check
                // the code.
                if (!mEditTextCode.getText().toString().equals(mVerificationCode)) {
                    Toast.makeText(mContext, R.string.login_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The number is sent as typed, and only after both local checks pass.
                NetworkManager.getRequest().postUser(mEditTextNumber.getText().toString()).enqueue(new Callback<NetworkResponse<User>>() {
                    @Override
                    public void onResponse(Call<NetworkResponse<User>> call, Response<NetworkResponse<User>> response) {
                        Log.d(TAG, "isSuccessful: " + response.isSuccessful());
                        if (response.isSuccessful()) {
                            NetworkResponse<User> result = response.body();
                            Log.d(TAG, String.valueOf(result));
                            // Zero means success. A non-zero code shows the server message with
                            // the code appended, so message M with code 5 shows "M(5)". A null
                            // body or an unsuccessful HTTP status shows nothing.
                            if (result != null && 0 == result.getCode()) {
                                Toast.makeText(mContext, R.string.login_successful, Toast.LENGTH_SHORT).show();

                                // These values are written before the next screen starts, so the
                                // stored login is in place when it runs.
                                SettingConfig.save(mContext,"isUserOnLine",true);
                                SettingConfig.save(mContext,"userID",result.getData().getId().longValue());
                                SettingConfig.save(mContext,"userMobile",result.getData().getMobile());

                                startActivity(new Intent(LoginActivity.this, NfcReadActivity.class));
                                // Finishing takes the login screen off the back stack.
                                LoginActivity.this.finish();
                            } else if (result != null) {
                                Toast.makeText(mContext, result.getMessage() + "(" + result.getCode() + ")", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<NetworkResponse<User>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        Toast.makeText(mContext, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.tv_agreement:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", URL_AGREEMENT);
                startActivity(intent);
                break;
            case R.id.tv_privacy:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("url", URL_PRIVACY);
                startActivity(intent);
                break;
            // Each successful request starts a new countdown and locks this view until it ends.
            case R.id.tv_get_code:
                String number = mEditTextNumber.getText().toString();
                if (null == number || number.isEmpty()) {
                    Toast.makeText(mContext,R.string.please_input_number,Toast.LENGTH_SHORT).show();
                    return;
                }

                Long appId = 2L;
                // Milliseconds divided by 1000 gives whole seconds. For number 123 at timestamp
                // 1000 the source is "appid=2&mobile=123&timestamp=1000", and getCode receives the
                // same three values with the signature.
                Long timestamp = System.currentTimeMillis() / 1000;
                String source = "appid="+appId+"&mobile="+number+"&timestamp="+timestamp;
                String sign = null;
                // Sign the request parameters with the private key provided by native code
                try {
                    // The key comes from native code through NativeAppKey and is parsed by
                    // RSAUtils.initPrivateKey. If any step throws, the trace is printed and sign
                    // stays null.
                    sign = RSAUtils.sign(source,RSAUtils.initPrivateKey(new NativeAppKey().getPrivateKeyFromJNI()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NetworkManager.getRequest().getCode(number,appId,timestamp,sign).enqueue(new Callback<NetworkResponse<String>>() {
                    @Override
                    public void onResponse(Call<NetworkResponse<String>> call, Response<NetworkResponse<String>> response) {
                        Log.d(TAG, "isSuccessful: " + response.isSuccessful());
                        if (response.isSuccessful()) {
                            NetworkResponse<String> result = response.body();
                            Log.d(TAG, String.valueOf(result));
                            if (result!= null) {
                                if (0 == result.getCode()) {
                                    // The code is stored and the view locked only on a zero result
                                    // code, so a rejected request leaves get-code available at
                                    // once.
                                    mVerificationCode = result.getData();
                                    // 60 * 1000 ms gives a 60-second lockout.
                                    setCountDownTimer(60*1000);
                                    mTextViewGetCode.setClickable(false);
                                    mEditTextCode.requestFocus();
                                } else {
                                    Toast.makeText(mContext,result.getMessage() + "(" + result.getCode() +")",Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<NetworkResponse<String>> call, Throwable t) {
                        // Failures are only logged, with no toast, and the get-code view stays
                        // clickable.
                        Log.d(TAG, "onFailure: " + t.getMessage());
                    }
                });

                break;
        }
    }


    /**
     * Ticks every 1000 ms. millisUntilFinished / 1000 truncates, so 59400 ms shows "59 S". When
     * the timer finishes, the label goes back to the get-code text and the view becomes clickable
     * again.
     */
    public void setCountDownTimer(long millis) {
        mVerificationCountDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTextViewGetCode.setText(millisUntilFinished / 1000 + " S");
            }

            @Override
            public void onFinish() {
                mTextViewGetCode.setText(R.string.get_code);
                mTextViewGetCode.setClickable(true);
            }
        };
        mVerificationCountDownTimer.start();
    }
}
