/*
 * Holds one process-wide header map that HttpRequestTask applies to its next request and then
 * empties.
 */
package org.telegram.ui.telemember.Instagram.request;

import java.util.HashMap;
import java.util.Map;

public class InstagramHeaders {
    public static Map<String, String> headers;

    public static void prepare() {
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
    }
}
