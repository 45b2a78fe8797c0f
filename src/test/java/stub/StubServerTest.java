/*
 * Checks the rules kept by the test server behind NetworkManager. It gives a verification code
 * only for a request whose sign covers its exact fields. It serves password-protected content only
 * for the MD5 of the password. It takes Qiniu uploads, both single-request and chunked, only with
 * the token it issued, unaltered.
 */
package stub;

import android.util.Base64;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.sm.cust.sj.AppTest;
import com.sm.cust.sj.app.NativeAppKey;
import com.sm.cust.sj.bean.EndProduct;
import com.sm.cust.sj.net.NetworkManager;
import com.sm.cust.sj.net.NetworkRequest;
import com.sm.cust.sj.net.NetworkResponse;
import com.sm.cust.sj.utils.RSAUtils;
import com.sm.cust.sj.utils.Util;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class StubServerTest extends AppTest {

    private static NetworkResponse<String> code(String mobile, long timestamp, String sign) throws Exception {
        return NetworkManager.getRequest().getCode(mobile, 2L, timestamp, sign).execute().body();
    }

    @Test
    public void givesCodesOnlyForRequestsSignedWithTheAppKey() throws Exception {
        // The signed text joins appid, mobile and timestamp as key=value pairs with "&", signed
        // with the app's private key.
        String sign = RSAUtils.sign("appid=2&mobile=139&timestamp=100",
                RSAUtils.initPrivateKey(new NativeAppKey().getPrivateKeyFromJNI()));
        assertEquals(0, code("139", 100, sign).getCode());
        // Changing the mobile or the timestamp after signing, or sending no sign, each gets 401
        // "invalid sign" and no data.
        for (NetworkResponse<String> refused : new NetworkResponse[]{code("138", 100, sign), code("139", 101, sign), code("139", 100, null)}) {
            assertEquals(401, refused.getCode());
            assertEquals("invalid sign", refused.getMessage());
            assertNull(refused.getData());
        }
    }

    @Test
    public void servesProtectedContentOnlyForItsPassword() {
        NetworkRequest request = NetworkManager.getRequest();
        assertEquals(404, request.getEndProduct("07000000", null).blockingFirst().getCode());
        request.postEndProduct(new EndProduct("07000001", "image", "k", "r", null)).blockingFirst();
        // Content without a password is served whatever password is sent.
        assertEquals("k", request.getEndProduct("07000001", "any").blockingFirst().getData().getFile());

        request.postEndProduct(new EndProduct("07000002", "image", "k", "r", Util.md5("pw"))).blockingFirst();
        // A missing password and the MD5 of another word are both refused with no data; only the
        // MD5 of "pw" gets the content.
        for (String wrong : new String[]{null, Util.md5("wp")}) {
            NetworkResponse<EndProduct> refused = request.getEndProduct("07000002", wrong).blockingFirst();
            assertEquals("need a valid password", refused.getMessage());
            assertNull(refused.getData());
        }
        assertEquals("k", request.getEndProduct("07000002", Util.md5("pw")).blockingFirst().getData().getFile());
    }

    @Test
    public void takesUploadsOnlyWithItsOwnUnchangedToken() throws Exception {
        String token = NetworkManager.getRequest().getToken().execute().body().getData();
        // The token splits on ":" into three parts, the third being the upload policy as URL-safe
        // Base64 JSON.
        String[] parts = token.split(":");
        String policy = new String(Base64.decode(parts[2], Base64.URL_SAFE), StandardCharsets.UTF_8);
        // Putting a 9 before the deadline's digits ("deadline":100 would become "deadline":9100)
        // changes the policy while the sign still belongs to the old one.
        String longer = Base64.encodeToString(policy.replace("\"deadline\":", "\"deadline\":9").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP);
        // With a 1 MiB threshold the 100-byte file goes up in one request and the 1.5 MiB file in
        // chunks, both to the local test server's port.
        UploadManager uploads = new UploadManager(new Configuration.Builder().putThreshhold(1024 * 1024)
                .zone(new FixedZone(new String[]{"127.0.0.1:" + server.port()})).build());
        File small = new File(app.getCacheDir(), "small");
        File big = new File(app.getCacheDir(), "big");
        Files.write(small.toPath(), new byte[100]);
        Files.write(big.toPath(), new byte[1536 * 1024]);
        Map<String, Integer> statuses = new HashMap<>();
        // Each token is tried with both files, under keys made of its label and the file name,
        // such as "goodsmall"; the forged sign puts an "x" before the middle part.
        for (String[] upload : new String[][]{{"good", token}, {"otherSign", parts[0] + ":x" + parts[1] + ":" + parts[2]},
                {"otherPolicy", parts[0] + ":" + parts[1] + ":" + longer}}) {
            for (File file : new File[]{small, big}) {
                uploads.put(file, upload[0] + file.getName(), upload[1], (k, info, response) -> statuses.put(k, info.statusCode), null);
            }
        }
        // The callbacks arrive asynchronously, so the test waits until all six have reported.
        await(() -> statuses.size() == 6);
        assertEquals(200, (int) statuses.get("goodsmall"));
        assertEquals(200, (int) statuses.get("goodbig"));
        // The chunked upload is stored whole, at the file's full length.
        assertEquals(big.length(), server.files.get("goodbig").length);
        for (String refused : new String[]{"otherSignsmall", "otherSignbig", "otherPolicysmall", "otherPolicybig"}) {
            assertEquals(401, (int) statuses.get(refused));
            assertFalse(server.files.containsKey(refused));
        }
    }
}
