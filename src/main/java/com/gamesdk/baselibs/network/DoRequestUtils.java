/*
 * Sends a form-encoded POST on a new thread for each call and hands the parsed JSON, or an error
 * text, to a DataCallback on the main looper. doRequest owns the threading and the hand-off, while
 * post does the blocking HTTP work. post turns any status other than 200 into an exception, so
 * every failure, from a malformed URL to a non-JSON body, reaches callbackError.
 */
package com.gamesdk.baselibs.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：表单 POST 在子线程发送，结果回到主线程
 */
public class DoRequestUtils {

    private static final String TAG = "DoRequestUtils";

    public static void doRequest(Context context, final DataCallback<JSONObject> callback, final RequestModel model) {
        // The Handler is bound to the main looper, not the caller's looper, so callbacks reach the
        // main thread even when doRequest is called from a worker.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A body that is not a JSON object throws here and takes the error path.
                    final JSONObject result = new JSONObject(post(model));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // callbackSuccess runs later, outside this try, so an exception it
                            // throws is not turned into callbackError.
                            callback.callbackSuccess(result);
                        }
                    });
                } catch (final Exception mE) {
                    Logger.printErrorLog(TAG, model.getUrl() + " " + mE);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // getMessage may be null. String.valueOf then gives the callback the
                            // text null.
                            callback.callbackError(String.valueOf(mE.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private static String post(RequestModel model) throws Exception {
        StringBuilder body = new StringBuilder();
        // HashMap order is unspecified, so parameter order in the body can vary. Keys and values
        // are URL-encoded, and values go through String.valueOf: for example, entry_type 2 becomes
        // entry_type=2, and "a b" becomes a+b.
        for (Map.Entry<String, Object> entry : model.getParams().entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(model.getUrl()).openConnection();
        try {
            // The connect timeout and the read timeout are each 15 s, so a stalled server fails
            // after about 15 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Only 200 counts as success; 201 or 204 also throw. The message HTTP 404 is the text
            // DoRequestUtilsTest expects.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until end of stream in 4 KB chunks, so the whole body is buffered before
            // parsing.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 regardless of any charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // disconnect runs even when writing, the status check or reading throws.
            connection.disconnect();
        }
    }
}
