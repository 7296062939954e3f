/*
 * Sends EncryptedRequest posts through one lazily built Volley queue shared by the whole process.
 * sendRequest creates the singleton on first use, turns the caller's callback into the request's
 * success and error listeners and adds the request to the queue. The queue, with its disk cache
 * and network stack, is created and started on the first add.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.LinkedList;

public class RequestManager {
    private static int instanceCount = 0;
    private static RequestManager instance = null;
    /**
     * Application context taken from the first caller's activity; it is static, lives for the
     * process, and is used by every request and by the queue's cache.
     */
    private static Context appContext;
    String lastMessage = "";
    boolean loading = false;
    String lastResponse = "";
    LinkedList<android.support.v4.util.Pair<String, String>> extraParams = null;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        appContext = context;
        net.hockeyapp.android.Constants.loadFromContext(context);
    }

    private static RequestQueue createRequestQueue(Context context) {
        int maxCacheSize = 2 * 1024 * 1024; // 2MB cap
        com.android.volley.toolbox.DiskBasedCache diskBasedCache = new com.android.volley.toolbox.DiskBasedCache(context.getCacheDir(), maxCacheSize);

        com.android.volley.Network httpStack = createHttpStack();

        // A pool of one network thread, so queued requests go out one at a time.
        return new RequestQueue(diskBasedCache, httpStack, 1);
    }

    private static com.android.volley.Network createHttpStack() {
        com.android.volley.toolbox.HttpStack httpStack;
        // HurlStack on API 9 and later, HttpClientStack before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            httpStack = new com.android.volley.toolbox.HurlStack();
        } else {
            httpStack = new com.android.volley.toolbox.HttpClientStack(AndroidHttpClient.newInstance("volley/0"));
        }

        return new com.android.volley.toolbox.BasicNetwork(httpStack);
    }

    /**
     * Synchronized on the class, so the singleton and its queue are built once even with
     * concurrent callers; callbacks run where Volley delivers them, on the main thread.
     */
    public static synchronized RequestManager sendRequest(Activity activity, String url, final RequestCallback callback, android.support.v4.util.Pair<String, String>... params) {
        if (instance == null)
            instance = new RequestManager(activity.getApplicationContext());

        EncryptedRequest<String> request = new EncryptedRequest<>(
                appContext,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError();
                    }
                },
                params
        );

        instance.addToQueue(request);

        return instance;
    }

    public void start() {

    }

    public <T> void addToQueue(Request<T> p) {
        getRequestQueue().add(p);
    }

    public RequestQueue getRequestQueue() {
        // The first call creates and starts the queue; later calls return the same one.
        if (requestQueue == null) {
            requestQueue = createRequestQueue(appContext);
            requestQueue.start();
        }

        return requestQueue;
    }

    /**
     * onError receives no details about the failure.
     */
    public interface RequestCallback {
        void onSuccess(String response);

        void onError();
    }
}
