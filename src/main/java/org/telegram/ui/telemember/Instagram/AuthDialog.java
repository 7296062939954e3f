/*
 * Runs Instagram's browser sign-in inside a dialog. onStart builds a WebView for the given URL and
 * watches every navigation. The first navigation to InstagramClient.redirectUri ends the flow: the
 * listener gets either the code or the error query parameter, exactly once, and the dialog then
 * closes.
 */
package org.telegram.ui.telemember.Instagram;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Instagram's sign-in page and hands the code from the redirect to the listener.
 */
public class AuthDialog extends Dialog {
    private String url;
    private AuthListener listener;

    public AuthDialog(Context context, String url, AuthListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    /**
     * A fresh page on every show().
     */
    @Override
    protected void onStart() {
        super.onStart();
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL returns false, so the WebView loads it itself and the sign-in
                // pages can move between their own addresses.
                if (!url.startsWith(InstagramClient.redirectUri)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                // When code is absent the error parameter may be missing too, in which case
                // onFailure receives null.
                if (uri.getQueryParameter("code") != null) {
                    listener.onSuccess(uri.getQueryParameter("code"));
                } else {
                    listener.onFailure(uri.getQueryParameter("error"));
                }
                dismiss();
                // Returning true keeps the WebView from loading the redirect address itself.
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    public interface AuthListener {
        void onSuccess(String code);

        void onFailure(String error);
    }
}
