package com.c.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Bazaar in-app billing inventory (see d, which answers unpaid): the owned
 * purchases by sku; empty unless a test added one.
 */
public class f {
    private final Map<String, g> purchases = new HashMap<>();

    void add(g purchase) {
        purchases.put(purchase.b(), purchase);
    }

    public boolean b(String sku) {
        return purchases.containsKey(sku);
    }

    public g a(String sku) {
        return purchases.get(sku);
    }
}
