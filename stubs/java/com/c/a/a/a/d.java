package com.c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Bazaar in-app billing helper (the billing service is not served here); it
 * answers unpaid. Setup succeeds; the inventory holds no purchase; every purchase flow ends with a
 * failed result and no purchase; consuming reports success. No key or signature is checked and
 * none passes. Only a test's own call to addPurchaseForTest puts an owned purchase into the
 * inventory. Listeners are called later on the main thread, as the service's answers were.
 */
public class d {

    private static final Map<String, g> testPurchases = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public d(Context context, String base64PublicKey) {
    }

    /** For tests only: an owned purchase that the inventory holds until it is consumed. */
    public static void addPurchaseForTest(String sku, String token) {
        synchronized (testPurchases) {
            testPurchases.put(sku, new g(sku, token));
        }
    }

    /** Starts setup; it always succeeds. */
    public void a(final d_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.c.a.a.a.e(0, "Setup successful."));
            }
        });
    }

    /** Queries the owned purchases: none, unless a test added one. */
    public void a(final e listener) {
        final f inventory = new f();
        synchronized (testPurchases) {
            for (g purchase : testPurchases.values()) {
                inventory.add(purchase);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.c.a.a.a.e(0, "Inventory refreshed."), inventory);
            }
        });
    }

    /** Purchase flow: always unpaid. */
    public void a(Activity activity, String sku, int requestCode, final c listener, String extraData) {
        // The activity, sku, request code and extra data are ignored and no screen opens, whereas
        // the library's purchase flow starts the store's purchase activity for a result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new com.c.a.a.a.e(1, "Unpaid: no billing service here."), null);
            }
        });
    }

    /** Activity results are never the helper's. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Consumes a purchase; reports success. */
    public void a(final g purchase, final a listener) {
        if (purchase != null) {
            synchronized (testPurchases) {
                testPurchases.remove(purchase.b());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(purchase, new com.c.a.a.a.e(0, "Successful consume."));
            }
        });
    }

    /** Dispose. */
    public void a() {
    }

    /** Consume listener. */
    public interface a {
        void a(g purchase, com.c.a.a.a.e result);
    }

    /** Purchase listener. */
    public interface c {
        void a(com.c.a.a.a.e result, g purchase);
    }

    /** Setup listener. */
    public interface d_2 {
        void a(com.c.a.a.a.e result);
    }

    /** Inventory listener. */
    public interface e {
        void a(com.c.a.a.a.e result, f inventory);
    }
}
