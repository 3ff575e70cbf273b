/*
 * Checks that DoRequestUtils reports failures through callbackError, using an in-process HTTP
 * server that always returns an HTML body. The server answers 404 for /missing and 200 for any
 * other path. Each request runs the real background thread, then idles the main looper until the
 * callback lands.
 */
package com.gamesdk.baselibs.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gamesdk.baselibs.network.model.RequestModel;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoRequestUtilsTest {

    private final List<String> answers = new ArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html>not json</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String request(String path) throws Exception {
        // Cleared first, so each call sees only its own answer.
        answers.clear();
        DoRequestUtils.doRequest(null, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                answers.add("success " + result);
            }

            @Override
            public void callbackError(String error) {
                answers.add("error " + error);
            }
        }, new RequestModel(url + path, null, new HashMap<String, Object>(), false));
        // Up to 250 rounds of 20 ms, about 5 s. Each round sleeps before idling, giving the worker
        // time to post, since callbacks run only when the looper idles.
        for (int i = 0; i < 250 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one answer confirms that a request produces a single callback.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void errorsGoToCallbackError() throws Exception {
        // A 404 surfaces as HTTP 404 before any body parsing.
        assertEquals("error HTTP 404", request("/missing"));
        // A 200 with an HTML body fails JSON parsing, so it is still an error.
        assertTrue(request("/page").startsWith("error "));
        server.stop(0);
        // With the server stopped, the connection is refused, and that too reaches callbackError.
        assertTrue(request("/page").startsWith("error "));
    }
}
