/*
 * Runs HttpUtils against a local JDK HttpServer on a free port. The server records the method, raw
 * query and body of the last request and replies "plain", a gzip-compressed JSON body under /gzip,
 * or status 500 under /500. Results reach OnResultListen, which appends them to a list; result
 * waits for an entry and removes it. The tests cover signing and query encoding, form and log
 * posting, gzip and error handling, and the client-info map.
 */
package com.seltedex.center.okhttp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Build;

import com.seltedex.center.TestSupport;
import com.seltedex.center.util.CommParams;
import com.seltedex.center.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.GZIPOutputStream;

import okhttp3.FormBody;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpHelpersTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> got = new ArrayList<>();
    private final OnResultListen listen = new OnResultListen() {
        public void successfull(String result) { got.add(result); }
        public void httpError() { got.add("ERR"); }
    };
    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String method, query, body;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            method = ex.getRequestMethod();
            query = ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String path = ex.getRequestURI().getPath();
            byte[] out = "plain".getBytes(UTF_8);
            if (path.equals("/gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                // Closing the gzip stream writes its trailer before the bytes are taken.
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) { gz.write("{\"a\":1}".getBytes(UTF_8)); }
                out = zipped.toByteArray();
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            ex.sendResponseHeaders(path.equals("/500") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // GET_HTTP is static and one test sets it to false, so it is restored here to keep tests
        // independent.
        HttpUtils.GET_HTTP = true;
    }

    private String result() throws InterruptedException {
        // Callbacks can arrive later, so this idles until at least one result has landed.
        TestSupport.idleUntil(() -> !got.isEmpty());
        return got.remove(0);
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    @Test
    public void getSignsTheSortedParamsAndEncodesTheQuery() throws Exception {
        // A reverse-ordered map is passed in, so the expected query shows that HttpUtils sorts the
        // keys itself: "Z" sorts before "a" and "b".
        Map<String, String> param = new TreeMap<>(Comparator.reverseOrder());
        param.putAll(Map.of("a", "1", "b", "2 &", "Z", "z+"));
        HttpUtils.requestResult(app, base + "/get?", param, listen);
        assertEquals("plain", result());
        assertEquals("GET", method);
        // The sign is the MD5 of the API key followed by each key and its raw value in sorted
        // order (Zz+, a1, b2 &). In the query, "+" is encoded as %2B and a space as "+".
        assertEquals("Z=z%2B&a=1&b=2+%26&sign=" + md5("YOUR_API_KEYZz+a1b2 &"), query);
    }

    @Test
    public void postsTheFormAndTheLogValue() throws Exception {
        HttpUtils.requestResultPost(app, base + "/post", new TreeMap<>(Map.of("a", "1 &", "b", "x")), listen);
        assertEquals("plain", result());
        assertEquals("POST", method);
        // The form body encodes a space as %20, unlike the query, and "&" as %26.
        assertEquals("a=1%20%26&b=x", body);
        String log = "{\"e\":\"x y&z\"}";
        HttpUtils.requestLogResult(app, base + "/log", log, listen);
        result();
        assertEquals("GET", method);
        // With GET_HTTP true, the log goes as a single URL-encoded query parameter v; when it is
        // false, it goes as a form body built the same way as FormBody.
        assertEquals("v=" + URLEncoder.encode(log, "UTF-8"), query);
        HttpUtils.GET_HTTP = false;
        HttpUtils.requestLogResult(app, base + "/log", log, listen);
        result();
        assertEquals("POST", method);
        Buffer form = new Buffer();
        new FormBody.Builder().add("v", log).build().writeTo(form);
        assertEquals(form.readUtf8(), body);
    }

    @Test
    public void callbackHandsOverGzipAndReportsHttpErrorsAndFailures() throws Exception {
        HttpUtils.requestResult(app, base + "/gzip?", null, listen);
        // A gzip response is handed to the listener already decompressed.
        assertEquals("{\"a\":1}", result());
        HttpUtils.requestResult(app, base + "/500?", null, listen);
        assertEquals("ERR", result());
        // With the server stopped, the connection fails, and that failure is also reported through
        // httpError.
        server.stop(0);
        HttpUtils.requestResult(app, base + "/?", null, listen);
        assertEquals("ERR", result());
    }

    @Test
    public void customHashMapCarriesTheClientInfo() throws Exception {
        Map<String, String> param = HttpUtils.createCustomHashMap(app);
        assertEquals("1.3.0", param.get("client_ver"));
        assertEquals(Build.BRAND, param.get("brand"));
        assertEquals("menghuanqiyue2716", param.get("channel"));
        // deviceId is the MD5 of the stored phone id, and a second call yields an equal map.
        assertEquals(md5(PreferenceUtil.getInstance(app).getString(CommParams.PHONE_ID, null)), param.get("deviceId"));
        assertEquals(param, HttpUtils.createCustomHashMap(app));
    }
}
