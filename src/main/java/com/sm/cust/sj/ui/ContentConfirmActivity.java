/*
 * The last step before writing. The layout is chosen by the current product's brand. The confirm
 * button either goes straight to NfcWriteActivity with no password, or swaps in a password panel.
 * A non-empty password is stored as its MD5 in the application state, where later screens can read
 * it; an empty password keeps the user on the panel. The activity finishes itself after starting
 * the writer, so pressing back from there does not return here.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sm.cust.sj.R;
import com.sm.cust.sj.SJApplication;
import com.sm.cust.sj.bean.Product;
import com.sm.cust.sj.utils.Util;

import static com.sm.cust.sj.bean.ProductConstant.PRODUCT_BRAND_CTF;
import static com.sm.cust.sj.bean.ProductConstant.PRODUCT_BRAND_MNG;
import static com.sm.cust.sj.bean.ProductConstant.PRODUCT_BRAND_SIL;

public class ContentConfirmActivity extends NfcAbsActivity implements View.OnClickListener {

    private static final String TAG = "ContentConfirmActivity";

    private Context mContext;

    private LinearLayout linearLayoutConfirm;
    private LinearLayout linearLayoutPassword;

    private Button mButtonConfirm;
    private CheckBox mCheckBoxPassword;
    private TextView mTextViewInputPassword;
    private EditText mEditTextPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = ContentConfirmActivity.this;

        // An earlier screen put this product there. If it is null, no layout is set and no views
        // are looked up, which leaves a blank screen.
        Product product = ((SJApplication) getApplication()).getCurrentProduct();

        Log.d(TAG, "onCreate Current Product: " + product);

        if (product != null) {
            // Unknown brands fall back to the CTF layout. A null brand makes the String switch
            // throw NullPointerException.
            switch (product.getBrand()) {
                case PRODUCT_BRAND_CTF:
                    setContentView(R.layout.activity_content_confirm_ctf);
                    break;
                case PRODUCT_BRAND_SIL:
                    setContentView(R.layout.activity_content_confirm_sil);
                    break;
                case PRODUCT_BRAND_MNG:
                    setContentView(R.layout.activity_content_confirm_mng);
                    break;
                default:
                    setContentView(R.layout.activity_content_confirm_ctf);
                    break;
            }

            linearLayoutConfirm = findViewById(R.id.ll_confirm);
            // The screen opens on the confirm panel with the password panel hidden; onClick swaps
            // the two panels.
            linearLayoutConfirm.setVisibility(View.VISIBLE);
            linearLayoutPassword = findViewById(R.id.ll_password);
            linearLayoutPassword.setVisibility(View.GONE);

            mButtonConfirm = findViewById(R.id.buttonConfirm);

            mCheckBoxPassword = findViewById(R.id.checkBoxPassword);

            mTextViewInputPassword = findViewById(R.id.textViewInputPassword);

            mEditTextPassword = findViewById(R.id.editTextPassword);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonConfirm:
                // The checkbox alone decides whether the next screen is the password panel or the
                // writer.
                boolean isNeedPassword = mCheckBoxPassword.isChecked();

                Log.d(TAG, "Need Password: " + isNeedPassword);

                if (isNeedPassword) {
                    linearLayoutConfirm.setVisibility(View.GONE);
                    linearLayoutPassword.setVisibility(View.VISIBLE);

                    mEditTextPassword.requestFocus();
                } else {
                    ((SJApplication) getApplication()).setCurrentContentPassword(null);
                    // The password was cleared just before this, so a value left over from an
                    // earlier pass is not carried to the writer.
                    Intent intent = new Intent(mContext, NfcWriteActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
            case R.id.buttonPasswordConfirm:
                String password = mEditTextPassword.getText().toString();

                // getText().toString() does not return null, so in effect only the empty check
                // matters. An empty field does nothing and the panel stays on screen.
                if (password != null && !password.isEmpty()) {
                    ((SJApplication) getApplication()).setCurrentContentPassword(Util.md5(password));

                    Intent intentPassword = new Intent(mContext, NfcWriteActivity.class);
                    startActivity(intentPassword);
                    finish();
                }
                break;
        }
    }
}
