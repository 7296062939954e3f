// Stand-in for android.net.http.AndroidHttpClient: Android's legacy class, removed from the SDK
// (API 23 and later, so from SDK 35 too). Only newInstance, which RequestManager.createHttpStack
// calls: an Apache HttpClient that sends the given User-Agent, usable by Volley's HttpClientStack.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        // Only the User-Agent is set; the platform's newInstance also sets timeouts and turns
        // redirects off.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
