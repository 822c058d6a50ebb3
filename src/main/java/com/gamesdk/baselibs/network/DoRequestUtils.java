/*
 * Sends a form-encoded POST on a new background thread, parses the reply as a JSON object and
 * hands either that object or an error text to the callback on the main thread. doRequest owns the
 * threading and the hand-off. post builds the body from the model's parameters, performs the HTTP
 * exchange and returns the raw reply text. Any failure becomes a single callbackError call: an
 * encoding error, a connection error, a non-200 status or a reply that is not a JSON object.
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
 * SDK 访问服务器的唯一入口：子线程以表单方式 POST，结果回到主线程
 */
public class DoRequestUtils {
    private static final String TAG = "DoRequestUtils";

    public static void doRequest(Context context, final DataCallback<JSONObject> callback, final RequestModel model) {
        new Thread() {
            public void run() {
                JSONObject result = null;
                String error = null;
                try {
                    // Parsing inside the try means a 200 reply that is not a JSON object, such as
                    // plain text, also takes the error path.
                    result = new JSONObject(post(model));
                } catch (Exception e) {
                    Logger.printErrorLog(TAG, "request " + model.getUrl() + " failed: " + e);
                    // getMessage may be null, and String.valueOf then passes the text null to the
                    // callback instead of a null reference.
                    error = String.valueOf(e.getMessage());
                }
                // These are copied into final locals so the anonymous Runnable can capture them.
                final JSONObject finalResult = result;
                final String finalError = error;
                // Because the callback runs on the main looper, callers may update views directly.
                // A null result is the only thing that selects the error branch.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalResult != null) {
                            callback.callbackSuccess(finalResult);
                        } else {
                            callback.callbackError(finalError);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the reply body decoded as UTF-8, or throws; doRequest turns any throw into the error
     * callback.
     */
    private static String post(RequestModel model) throws Exception {
        StringBuilder form = new StringBuilder();
        // Pairs follow HashMap iteration order, so their order in the body is not fixed. An empty
        // map gives an empty body.
        for (Map.Entry<String, Object> entry : model.getParams().entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are percent-encoded as UTF-8, and a null value goes through
            // String.valueOf as the text null. For example, 张三 becomes %E5%BC%A0%E4%B8%89, which
            // the tests check.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(model.getUrl()).openConnection();
        try {
            // The connect limit and the read limit are ten seconds each, applied separately.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            // Closing the stream finishes the request body before the status is read.
            out.close();
            int status = connection.getResponseCode();
            // Any status other than 200 throws, including other 2xx codes. The message reads like
            // HTTP 503, and the caller receives that text as the error.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the reply in 4 KB chunks until end of stream, then decodes once, so a
            // multibyte character split across two chunks still decodes correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs after both a return and a throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
