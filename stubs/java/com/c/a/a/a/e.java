package com.c.a.a.a;

/**
 * Stand-in for the Bazaar in-app billing result (see d, which answers unpaid): a response code
 * (0 = success) and a message.
 */
public class e {
    private final int response;
    private final String message;

    public e(int response, String message) {
        this.response = response;
        // The message is stored as given; the library appends a description of the response code,
        // or uses only that description when the message is blank.
        this.message = message;
    }

    public int a() {
        return response;
    }

    public String b() {
        return message;
    }

    public boolean c() {
        return response == 0;
    }

    public boolean d() {
        return !c();
    }

    @Override
    public String toString() {
        return "billing result " + response + ": " + message;
    }
}
