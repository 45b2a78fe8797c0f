package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stub server, JDK only, in place of the app's API server (NetworkRequest.HOST) and of the cloud
 * storage that the qiniu SDK uploads to, neither of which can be had here. It serves every
 * NetworkRequest call, the SDK's form and chunked uploads and the downloads that file/url points
 * to, on 127.0.0.1, and keeps what it is given in memory. Alone: java stubs/server/stub/StubServer.java PORT
 */
public class StubServer {

    /**
     * Public half of the development key in stubs/native-lib/native-lib.c.
     */
    private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAliCrvwOpVse8BHqXZTvKM4pl5BGtJAXQObz69NZ37u1b9hA2bmH4e37c4d6Cuy6qBSnyfYlAEqsP2dx/iBv9lEbpryZb0Z70kTHoqh0Eeb/+anujGwgRE18Ppdb+eEjZ2gWd5zFFG6o0Oo2aeNPRpKym73s1ANA2XlZalNi/T1XuLRaQbmw+CL73SmFEmZLoMItrxCW2ohE0JVSM/oP0TepT1LT1AXaqN2rRN8cJp3yriKDoDpZpet2lIPNc9psWC+eYQFxPLnATug9vcShymG/sUkzLrhxi26KRyX8pqXREDLFVaNuh/Z9gbuZ+AOUXyjCSb1heikWsjzUsQI3oOQIDAQAB";

    /**
     * The storage account that the upload tokens are signed for.
     */
    private static final String ACCESS_KEY = "stub";
    private static final byte[] SECRET_KEY = "stub-secret".getBytes(UTF_8);

    /**
     * The stored files, by key.
     */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final Map<String, Long> mUsers = new ConcurrentHashMap<>();
    private final Map<String, String> mProducts = new ConcurrentHashMap<>();
    private final Map<String, String> mEndProducts = new ConcurrentHashMap<>();
    private final Map<String, ByteArrayOutputStream> mBlocks = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private final HttpServer mServer;

    public StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("StubServer on 127.0.0.1:" + new StubServer(Integer.parseInt(args[0])).port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Headers headers = exchange.getRequestHeaders();
        byte[] body = exchange.getRequestBody().readAllBytes();
        int status = 200;
        byte[] out;
        if (path.startsWith("/files/")) {
            out = files.get(path.substring("/files/".length()));
            if (out == null) {
                status = 404;
                out = "not found".getBytes(UTF_8);
            }
        } else if (path.equals("/") || path.matches("/(mkblk|bput|mkfile)/.*")) {
            Map<String, byte[]> form = path.equals("/") ? multipart(headers.getFirst("Content-Type"), body) : null;
            String token = form != null ? new String(form.getOrDefault("token", new byte[0]), UTF_8)
                    : String.valueOf(headers.getFirst("Authorization")).replaceFirst("^UpToken ", "");
            if (validToken(token)) {
                out = upload(path, form, body).getBytes(UTF_8);
            } else {
                status = 401;
                out = "{\"error\":\"invalid token\"}".getBytes(UTF_8);
            }
        } else {
            out = api(exchange.getRequestMethod() + " " + path, query(exchange.getRequestURI().getRawQuery()),
                    headers, new String(body, UTF_8)).getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/files/") ? "application/octet-stream" : "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private String api(String route, Map<String, String> query, Headers headers, String body) {
        String uid = query.get("uid");
        switch (route) {
            case "GET /api2/code":
                String source = "appid=" + headers.getFirst("appid") + "&mobile=" + query.get("mobile")
                        + "&timestamp=" + headers.getFirst("timestamp");
                if (!verify(source, headers.getFirst("sign"))) {
                    return fail(401, "invalid sign");
                }
                return ok(quote(String.format("%06d", mRandom.nextInt(1000000))));
            case "POST /api/users":
                String mobile = query.get("mobile");
                if (mobile == null || mobile.isEmpty()) {
                    return fail(400, "mobile required");
                }
                long id = mUsers.computeIfAbsent(mobile, m -> mUsers.size() + 1L);
                return ok("{\"id\":" + id + ",\"mobile\":" + quote(mobile) + "}");
            case "POST /api/products":
                mProducts.put(uid, "{\"uid\":" + quote(uid) + ",\"brand\":" + quote(query.get("brand")) + "}");
                return ok(mProducts.get(uid));
            case "GET /api/products":
                return mProducts.containsKey(uid) ? ok(mProducts.get(uid)) : fail(404, "unknown product");
            case "POST /api/endproducts":
                mEndProducts.put(field(body, "uid"), body);
                return ok(body);
            case "GET /api/endproducts":
                String record = mEndProducts.get(uid);
                if (record == null) {
                    return fail(404, "no content");
                }
                String password = field(record, "password");
                if (password != null && !password.equals(query.get("password"))) {
                    return fail(403, "need a valid password");
                }
                return ok(record);
            case "GET /file/token":
                return ok(quote(token()));
            case "GET /file/url":
                return ok(quote("http://" + headers.getFirst("Host") + "/files/" + query.get("file")));
            default:
                return fail(404, "no such call: " + route);
        }
    }

    /**
     * Takes a form upload (POST /) or a step of a chunked one: mkblk opens a block with its first
     * chunk, bput adds a chunk, and mkfile joins the blocks named in its body into a file.
     */
    private String upload(String path, Map<String, byte[]> form, byte[] body) throws IOException {
        if (form != null) {
            String key = new String(form.get("key"), UTF_8);
            files.put(key, form.get("file"));
            // The qiniu service answers a finished upload with the file's hash as well as its key;
            // this stub returns only the key.
            return "{\"key\":" + quote(key) + "}";
        }
        String[] segments = path.split("/");
        if (segments[1].equals("mkfile")) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (String context : new String(body, UTF_8).split(",")) {
                file.write(mBlocks.remove(context).toByteArray());
            }
            String key = null;
            for (int i = 3; i < segments.length - 1; i += 2) {
                if (segments[i].equals("key")) {
                    key = new String(Base64.getUrlDecoder().decode(segments[i + 1]), UTF_8);
                }
            }
            files.put(key, file.toByteArray());
            return "{\"key\":" + quote(key) + "}";
        }
        // This stub ignores the offset that a bput path carries after the context and always
        // appends the chunk, and it ignores the block size in a mkblk path, whereas the qiniu
        // service places chunk data by that offset.
        String context = segments[1].equals("mkblk") ? Long.toHexString(mRandom.nextLong() >>> 1) : segments[2];
        mBlocks.computeIfAbsent(context, c -> new ByteArrayOutputStream()).write(body);
        CRC32 crc32 = new CRC32();
        crc32.update(body);
        return "{\"ctx\":" + quote(context) + ",\"crc32\":" + crc32.getValue() + "}";
    }

    /**
     * An upload token as the qiniu SDK takes it: access key, signature and the url-safe base64 of
     * the policy, joined by colons.
     */
    private String token() {
        String policy = "{\"scope\":\"sj\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private boolean validToken(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3 || !parts[0].equals(ACCESS_KEY) || !parts[1].equals(sign(parts[2]))) {
            return false;
        }
        Matcher deadline = Pattern.compile("\"deadline\":(\\d+)")
                .matcher(new String(Base64.getUrlDecoder().decode(parts[2]), UTF_8));
        // Only the access key, the signature and the deadline are checked here; the policy's scope
        // is ignored, whereas the qiniu service also matches the scope against the target bucket.
        return deadline.find() && Long.parseLong(deadline.group(1)) > System.currentTimeMillis() / 1000;
    }

    private static String sign(String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY, "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks an api2/code signature: SHA256withRSA, base64, by the development key.
     */
    private static boolean verify(String source, String sign) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY))));
            signature.update(source.getBytes(UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        Map<String, byte[]> parts = new HashMap<>();
        // ISO-8859-1 maps each byte to one char and back, so the file bytes come through whole.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start > 0 && name.find() && name.start() < start) {
                parts.put(name.group(1), part.substring(start + 4, part.length() - 2).getBytes(ISO_8859_1));
            }
        }
        return parts;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], UTF_8) : "");
            }
        }
        return query;
    }

    /**
     * @return the string value of a field in flat JSON, or null
     */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"([^\"]*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String ok(String data) {
        return "{\"code\":0,\"message\":\"ok\",\"data\":" + data + "}";
    }

    private static String fail(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + quote(message) + "}";
    }
}
