/*
 * Holds a flag passed to Get_news.encode when deriving the request key.
 */
package org.telegram.messenger;

public class AppConstants {
    public static boolean encodeKey = true;
}
