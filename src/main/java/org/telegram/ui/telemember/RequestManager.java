package org.telegram.ui.telemember;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.a.b.k;
import com.a.b.l;
import com.a.b.m;
import com.a.b.r;

import java.util.LinkedList;

public class RequestManager {
    private static int instanceCount = 0;
    private static RequestManager instance = null;
    private static Context appContext;
    String lastMessage = "";
    boolean loading = false;
    String lastResponse = "";
    LinkedList<android.support.v4.h.h<String, String>> extraParams = null;
    private l requestQueue;

    private RequestManager(Context context) {
        appContext = context;
    }

    private static l createRequestQueue(Context context) {
        int maxCacheSize = 2 * 1024 * 1024; // 2MB cap
        com.a.b.a.c diskBasedCache = new com.a.b.a.c(context.getCacheDir(), maxCacheSize);

        com.a.b.f httpStack = createHttpStack();

        l requestQueue =
                new l(diskBasedCache, httpStack, 1);

        return requestQueue;
    }

    private static com.a.b.f createHttpStack() {
        com.a.b.a.f httpStack;
        if (Build.VERSION.SDK_INT >= 9) {
            httpStack = new com.a.b.a.g();
        } else {
            httpStack = new com.a.b.a.d(AndroidHttpClient.newInstance("volley/0"));
        }

        return new com.a.b.a.a(httpStack);
    }

    public static synchronized RequestManager sendRequest(Activity activity, String url, final RequestCallback callback, android.support.v4.h.h<String, String>... params) {
        if (instance == null)
            instance = new RequestManager(activity.getApplicationContext());

        EncryptedRequest<String> request = new EncryptedRequest<>(
                appContext,
                url,
                new m.b<String>() {
                    @Override
                    public void a(String response) {
                        callback.onSuccess(response);
                    }
                },
                new m.a() {
                    @Override
                    public void a(r error) {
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

    public <T> void addToQueue(k<T> p) {
        getRequestQueue().a(p);
    }

    public l getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = createRequestQueue(appContext);
            requestQueue.a();
        }

        return requestQueue;
    }

    public interface RequestCallback {
        void onSuccess(String response);

        void onError();
    }
}
