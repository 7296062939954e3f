package com.c.a.a.a;

/**
 * Stand-in for a Bazaar in-app billing purchase (see d, which answers unpaid): a sku and a token.
 */
public class g {
    private final String sku;
    private final String token;

    public g(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String b() {
        return sku;
    }

    public String c() {
        return token;
    }
}
