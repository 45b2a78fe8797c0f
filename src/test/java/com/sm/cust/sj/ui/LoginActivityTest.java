/*
 * Drives LoginActivity through its views against the test server. It covers asking for a
 * verification code, the 60-second countdown on the button, and logins refused for a missing code,
 * an unchecked agreement box, a wrong code or an empty number. It also covers a login that
 * succeeds, saves the user to SettingConfig and opens NfcReadActivity. The code the server sends
 * is read back from the activity's mVerificationCode field, so the tests never have to guess it.
 */
package com.sm.cust.sj.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sm.cust.sj.AppTest;
import com.sm.cust.sj.R;
import com.sm.cust.sj.bean.SettingConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private LoginActivity login;
    private TextView getCode;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        getCode = login.findViewById(R.id.tv_get_code);
    }

    /**
     * Returns only once the button no longer shows the get_code label, that is once the countdown
     * has begun, so the server's code has arrived by then.
     */
    private void askCode(String number) {
        ((TextView) login.findViewById(R.id.et_input_number)).setText(number);
        getCode.performClick();
        await(() -> !getCode.getText().toString().equals(login.getString(R.string.get_code)));
    }

    private void logIn(String code) {
        ((TextView) login.findViewById(R.id.et_input_code)).setText(code);
        login.findViewById(R.id.done).performClick();
    }

    @Test
    public void getsACodeFromTheServerThatCountsDown() {
        // No number has been typed yet, so the click only gives a please_input_number toast.
        getCode.performClick();
        assertEquals(login.getString(R.string.please_input_number), ShadowToast.getTextOfLatestToast());

        askCode("13800000001");
        assertTrue(((String) ReflectionHelpers.getField(login, "mVerificationCode")).matches("\\d{6}"));
        // Read just after the code arrives, the countdown shows 59 seconds; idling 60 more seconds
        // runs it out and brings back the label.
        assertEquals("59 S", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(login.getString(R.string.get_code), getCode.getText().toString());

        // With no active network the click is turned away with network_unavailable.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        getCode.performClick();
        assertEquals(login.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInWithTheCodeFromTheServer() {
        CheckBox agree = login.findViewById(R.id.checkBox);
        agree.setChecked(true);
        // No code has been asked for yet, so any input fails even with the box checked.
        logIn("Code");
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        agree.setChecked(false);

        askCode("13800000002");
        String code = ReflectionHelpers.getField(login, "mVerificationCode");
        // The right code with the box unchecked is refused for the agreement.
        logIn(code);
        assertEquals(login.getString(R.string.please_check_agreement_privacy), ShadowToast.getTextOfLatestToast());

        agree.setChecked(true);
        logIn(code + "0");
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());

        TextView number = login.findViewById(R.id.et_input_number);
        // An empty number passes the checks in the activity and reaches the server, whose 400
        // message comes back as the toast, and nothing is started.
        number.setText("");
        logIn(code);
        await(() -> "mobile required(400)".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        number.setText("13800000002");
        logIn(code);
        opens(NfcReadActivity.class);
        assertEquals(login.getString(R.string.login_successful), ShadowToast.getTextOfLatestToast());
        // A success saves the online flag, a positive user ID and the typed number.
        assertTrue(SettingConfig.load(app, "isUserOnLine", false));
        assertTrue(SettingConfig.load(app, "userID", 0L) > 0);
        assertEquals("13800000002", SettingConfig.load(app, "userMobile", null));
    }

    @Test
    public void opensTheAgreementAndThePrivacyPolicy() {
        login.findViewById(R.id.tv_agreement).performClick();
        assertEquals("https://agreements.example/resources/agreement/agreement.html", loadedUrl(opens(WebViewActivity.class).get()));
        login.findViewById(R.id.tv_privacy).performClick();
        assertEquals("https://agreements.example/resources/agreement/privacy.html", loadedUrl(opens(WebViewActivity.class).get()));
    }

    private static String loadedUrl(WebViewActivity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }
}
