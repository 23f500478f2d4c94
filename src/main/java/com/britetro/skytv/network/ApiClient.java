/*
 * Posts a JSON body to one configured URL and turns the reply into a JSONArray or JSONObject.
 * requestArray and requestObject wrap their callback in an Answer and a Failure; enqueue runs post
 * on a pool thread and hands the outcome to the main looper. A parse error reaches onError just as
 * a network error does. post and readText are package-visible so CacheManager can block on them
 * directly, and setServerUrl must run before the first request, as App does.
 */
package com.britetro.skytv.network;

import android.os.Handler;
import android.os.Looper;

import com.a.d.a_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a JSON body with a "mode" to the server and hands the answer to the callback on the main
 * thread, because the callbacks touch views. Requests run on a background pool, whatever thread
 * they are made from.
 */
public class ApiClient {

    public interface ArrayCallback {
        void onResponse(JSONArray jsonArray);

        void onError(a_2 error);
    }

    public interface ObjectCallback {
        void onResponse(JSONObject obj);

        void onError(a_2 error);
    }

    /**
     * Parses the text and calls the callback; a JSONException it throws is turned into a failure
     * by enqueue.
     */
    private interface Answer {
        void deliver(String text) throws JSONException;
    }

    private interface Failure {
        void deliver(a_2 error);
    }

    private static ApiClient instance;
    /**
     * Starts a thread per concurrent request and reuses idle ones, so a slow request does not hold
     * up others.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private String serverUrl;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void requestArray(JSONObject jsonBody, final ArrayCallback callback) {
        enqueue(jsonBody, new Answer() {
            @Override
            public void deliver(String text) throws JSONException {
                callback.onResponse(new JSONArray(text));
            }
        }, new Failure() {
            @Override
            public void deliver(a_2 error) {
                callback.onError(error);
            }
        });
    }

    public void requestObject(JSONObject jsonBody, final ObjectCallback callback) {
        enqueue(jsonBody, new Answer() {
            @Override
            public void deliver(String text) throws JSONException {
                callback.onResponse(new JSONObject(text));
            }
        }, new Failure() {
            @Override
            public void deliver(a_2 error) {
                callback.onError(error);
            }
        });
    }

    private void enqueue(final JSONObject jsonBody, final Answer answer, final Failure failure) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Handler main = new Handler(Looper.getMainLooper());
                try {
                    final String text = post(jsonBody);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing happens here on the main thread; a reply of the wrong shape,
                            // such as an object when an array was asked for, reaches onError
                            // instead of onResponse.
                            try {
                                answer.deliver(text);
                            } catch (JSONException e) {
                                failure.deliver(new a_2(e.toString(), e));
                            }
                        }
                    });
                } catch (final IOException e) {
                    // Network and HTTP errors are posted as well, so onError for them also runs on
                    // the main thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            failure.deliver(new a_2(e.toString(), e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the body and returns the answer's text; blocks, so it runs off the main thread.
     */
    String post(JSONObject jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            // 10 s to connect and 30 s per read; a timeout surfaces as an IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(jsonBody.toString().getBytes("UTF-8"));
            out.close();
            // Codes of 400 and above become an IOException naming the code, e.g. "HTTP 404"; the
            // body is read only for lower codes.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, and each pass appends only the n bytes actually read.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // Decoded only after every byte is in, so a multi-byte UTF-8 character split across two
        // reads stays whole.
        return bytes.toString("UTF-8");
    }
}
