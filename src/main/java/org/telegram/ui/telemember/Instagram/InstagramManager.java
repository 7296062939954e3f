/*
 * Builds the app's single InstagramClient lazily and rebuilds it whenever a different Context
 * asks, compared by identity rather than equals. Error toasts therefore appear on the context of
 * the caller that triggered the last rebuild.
 */
package org.telegram.ui.telemember.Instagram;

import android.content.Context;
import android.widget.Toast;

/**
 * One InstagramClient at a time, bound to the context that last asked for it (it shows its
 * dialogs there). The session lives in preferences, so a rebuilt client stays signed in.
 */
public class InstagramManager {
    private static InstagramClient client = null;
    private static Context clientContext = null;

    public static InstagramClient getClient(final Context context) {
        // Backend.resetApp sets client to null between tests, which forces a rebuild here even for
        // the same context.
        if (client == null || clientContext != context) {
            client = new InstagramClient(context, "<client-id-placeholder>", "<client-secret-placeholder>",
                "http://localhost/instagram-redirect");
            client.setErrorCallback(new InstagramClient.ErrorCallback() {
                public void onError(String error) {
                    // Uses the context captured when this client was built; after a rebuild, an
                    // older caller's context is never used.
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                }
            });
            // Marks the client authorized when a stored token exists (callers poll isAuthorized()).
            client.hasAccessToken();
            clientContext = context;
        }
        return client;
    }
}
