/*
 * Runs the HTTP library against a JDK HttpServer on the loopback address whose handler records
 * each request's method, raw query, content type, Authorization header and body, then answers with
 * a two-line body and the code held in status. request() sends through HttpRequest as the platform
 * does and turns the main looper until the listener has a result. The other tests check UrlUtil's
 * string rules, HttpRequestParamManager's key handling and T_GameInfoDao's batches of 20 rows.
 */
package com.game.count.platform.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.bean.GameInfoBean;
import com.game.count.platform.db.dao.T_GameInfoDao;
import com.game.count.platform.task.TaskListener;
import com.game.count.platform.task.TaskResult;
import com.game.count.platform.utils.UrlUtil;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP library the events ride on, against a server of the test's own, and its parameter rules. */
@RunWith(RobolectricTestRunner.class)
public class HttpLibraryTest {

    HttpServer server;
    String url;
    /**
     * Written by the test and read by the server thread, so it is volatile; a test sets it before
     * a request to get a 503 or 404 answer.
     */
    volatile int status = 200;
    /**
     * Filled in by the server thread for each request and read afterwards by the test thread.
     */
    volatile String method;
    volatile String query;
    volatile String contentType;
    volatile String authorization;
    volatile byte[] body;
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        GameCountPlatform.getInstance().setContext(context);
        // Port 0 takes a free port; url is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            query = exchange.getRequestURI().getRawQuery();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            body = exchange.getRequestBody().readAllBytes();
            // The length is sent before the body, so the reply bytes are encoded first.
            byte[] reply = "first line\nsecond line".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sends through http.HttpRequest as the platform does and waits for the listener's result. */
    TaskResult request(String httpMethod, HttpRequestParamManager params) throws InterruptedException {
        // A one-element array lets the anonymous listener pass its result back to this method.
        TaskResult[] result = new TaskResult[1];
        HttpRequest request = new HttpRequest(url, params, new TaskListener() {
            @Override
            public void onPostExecute(TaskResult taskResult) {
                super.onPostExecute(taskResult);
                result[0] = taskResult;
            }
        });
        if (httpMethod.equals(HttpRequest.HTTP_GET)) {
            request.sendGetRequest(context);
        } else {
            request.sendPostRequest(context);
        }
        // Polls about 5 s; a null return means the listener never ran.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result[0];
    }

    static HttpRequestParamManager params(String... pairs) {
        HttpRequestParamManager params = new HttpRequestParamManager();
        // Arguments alternate as key, value, key, value.
        for (int i = 0; i < pairs.length; i += 2) {
            params.add(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    public void getPutsTheParamsInTheQueryAndPostSendsAFormWithBasicAuth() throws Exception {
        TaskResult get = request(HttpRequest.HTTP_GET, params("a", "1", "b", "x y"));
        assertEquals("GET", method);
        // The space in x y is sent as a plus sign, and the result's obj holds only the first line
        // of the body.
        assertEquals("a=1&b=x+y", query);
        assertEquals(TaskResult.TASK_RESULT_OK, get.code);
        assertEquals("first line", get.obj);

        TaskResult post = request(HttpRequest.HTTP_POST, params("name", "张三", "n", "2"));
        assertEquals("POST", method);
        assertEquals("application/x-www-form-urlencoded", contentType);
        // Non-ASCII values are percent-encoded as UTF-8 bytes; a POST also carries a Basic
        // Authorization header built from fixed credentials.
        assertEquals("name=%E5%BC%A0%E4%B8%89&n=2", new String(body, StandardCharsets.UTF_8));
        assertEquals("Basic " + Base64.getEncoder().encodeToString(
                "testapi:YOUR_AUTH_PASSWORD".getBytes(StandardCharsets.UTF_8)), authorization);
        assertEquals(TaskResult.TASK_RESULT_OK, post.code);
    }

    @Test
    public void aFileParamMakesAMultipartBodyWithTheImageScaledToPng() throws Exception {
        File picture = File.createTempFile("picture", ".png");
        // A 1600x1000 image is written so the test can see how it is scaled.
        ImageIO.write(new BufferedImage(1600, 1000, BufferedImage.TYPE_INT_RGB), "png", picture);
        HttpRequestParamManager params = params("title", "cat");
        params.add("upload", "cat.png", "image/png", picture.getPath());
        assertEquals(TaskResult.TASK_RESULT_OK, request(HttpRequest.HTTP_POST, params).code);

        assertEquals("multipart/form-data; boundary=" + HttpPostParamsUtil.BOUNDARY, contentType);
        // ISO-8859-1 maps each byte to one character, so string indexes are also byte offsets into
        // body for the image slice.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // Plain fields use a lowercase content-disposition header, while the file part starts with
        // Content-Disposition.
        assertTrue(text.startsWith(HttpPostParamsUtil.MP_BOUNDARY + "\r\ncontent-disposition: form-data; name=\"title\"\r\n\r\ncat\r\n"));
        assertTrue(text.endsWith("\r\n" + HttpPostParamsUtil.END_MP_BOUNDARY));
        String head = "Content-Disposition: form-data; name=\"upload\"; filename=\"cat.png\"\r\nContent-Type: image/png\r\n\r\n";
        int start = text.indexOf(head) + head.length();
        int end = text.lastIndexOf("\r\n" + HttpPostParamsUtil.END_MP_BOUNDARY);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(body, start, end - start));
        // The image arrives halved to 800x500.
        assertEquals(800, sent.getWidth());
        assertEquals(500, sent.getHeight());
    }

    @Test
    public void noNetworkGivesCode5AndANon200AnswerCode1() throws Exception {
        status = 503;
        TaskResult failed = request(HttpRequest.HTTP_POST, params("a", "1"));
        // Any status other than 200 gives TASK_RESULT_FAILED with the code in msg.
        assertEquals(TaskResult.TASK_RESULT_FAILED, failed.code);
        assertEquals("StatusCode: 503", failed.msg);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the request is not sent at all; method is reset first so any
        // request would show.
        shadowOf(cm).setActiveNetworkInfo(null);
        method = null;
        TaskResult offline = request(HttpRequest.HTTP_GET, params("a", "1"));
        assertEquals(TaskResult.TASK_RESULT_NET_UNCONNECT, offline.code);
        assertNull("nothing is sent", method);
    }

    @Test
    public void simpleRequestsGiveTheBodyStreamOrThrowWithTheCode() throws Exception {
        // SimpleHttpRequest returns the response body as a stream the caller closes.
        try (InputStream in = SimpleHttpRequest.get(url)) {
            assertEquals("first line\nsecond line", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals("GET", method);
        try (InputStream in = SimpleHttpRequest.post(url)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("first line"));
        }
        assertEquals("POST", method);
        status = 404;
        // Both GET and POST answered with 404 must throw HttpException with the RESPONSE_NULL
        // code.
        for (boolean get : new boolean[] {true, false}) {
            try {
                if (get) {
                    SimpleHttpRequest.get(url);
                } else {
                    SimpleHttpRequest.post(url);
                }
                fail("a 404 answer must throw");
            } catch (HttpException e) {
                assertEquals(HttpException.HTTP_REQUEST_EXCEPTION_RESPONSE_NULL, e.getCode());
            }
        }
    }

    @Test
    public void urlUtilRules() {
        // A null value becomes empty and & is percent-encoded; no parameters give an empty string.
        HttpRequestParamManager params = params("k", "a&b", "empty", null);
        assertEquals("k=a%26b&empty=", UrlUtil.parameters2String(params));
        assertEquals("", UrlUtil.parameters2String(new HttpRequestParamManager()));
        assertEquals("{\"k\":\"a&b\",\"empty\":\"\"}", UrlUtil.parametersTojson(params));
        // A null manager gives an empty string, not null or {}.
        assertEquals("", UrlUtil.parametersTojson(null));
        // constructUrl adds the query after ? or, when the URL already has one, after &; an empty
        // query leaves the URL as it is.
        assertEquals("http://h/p?x=1", UrlUtil.constructUrl("http://h/p", "x=1"));
        assertEquals("http://h/p?a=0&x=1", UrlUtil.constructUrl("http://h/p?a=0", "x=1"));
        assertEquals("http://h/p", UrlUtil.constructUrl("http://h/p", ""));
        // formatRequestURL lowercases scheme and host, drops port 80 for http and 443 for https,
        // keeps any other port and the path's case, and drops the query.
        assertEquals("http://host.example/Path", UrlUtil.formatRequestURL("HTTP://Host.Example:80/Path?q=1"));
        assertEquals("https://h/a", UrlUtil.formatRequestURL("https://h:443/a"));
        assertEquals("https://h:8443/a", UrlUtil.formatRequestURL("https://h:8443/a"));
        assertEquals("http://h", UrlUtil.formatRequestURL("http://H:80?q=1"));
        assertEquals("2", UrlUtil.getParameter("c=1&s=2&t=3", "s"));
        // A key with nothing after = gives an empty string; an absent key gives null.
        assertEquals("", UrlUtil.getParameter("c=", "c"));
        assertNull(UrlUtil.getParameter("c=1", "s"));
    }

    @Test
    public void paramManagerReplacesARepeatedKeyInPlaceAndRemoves() {
        HttpRequestParamManager params = params("a", "1", "b", "2", "c", "3");
        // Adding an existing key replaces its value in place: a stays at index 0 and the size
        // stays 3.
        params.add("a", "9");
        assertEquals(3, params.size());
        assertEquals("a", params.getKey(0));
        assertEquals("9", params.getParam("a").getValue());
        assertFalse(params.hasFile());
        // A file parameter under an existing key replaces that entry too; removing it leaves no
        // file and moves c to index 1.
        params.add("b", "b.png", "image/png", new byte[] {1});
        assertTrue(params.hasFile());
        assertEquals(1, params.getFilesNum());
        assertTrue(params.remove("b"));
        assertFalse(params.hasFile());
        assertEquals("c", params.getKey(1));
        assertFalse(params.remove("missing"));
        // An index past the end gives an empty key and a null parameter.
        assertEquals("", params.getKey(5));
        assertNull(params.getParam(5));
    }

    @Test
    public void gameInfoDaoBatches() {
        T_GameInfoDao dao = new T_GameInfoDao(context);
        for (int i = 0; i < 25; i++) {
            // 25 rows E0 to E24 are added in order.
            dao.insertEvent(new GameInfoBean(null, "1000", "E" + i, "E" + i + "|x", String.valueOf(i)));
        }
        // selectTop20 returns the oldest 20 starting with E0; delTop20 removes those, so the first
        // of the 5 left is E20.
        assertEquals(20, dao.selectTop20().size());
        assertEquals("E0", dao.selectTop20().get(0).getEventId());
        dao.delTop20();
        assertEquals(5, dao.selectGameInfoList().size());
        // The events table has no LastUpdate column, so the lookup gives null.
        assertNull("no LastUpdate column", dao.selectLastUpdateTime("dataInfoTable"));
        assertEquals("E20", dao.selectGameInfoList().get(0).getEventId());
        dao.deleteAllData();
        assertTrue(dao.selectGameInfoList().isEmpty());
    }
}
