/*
 * Opens a web page in a WebView with JavaScript enabled and shows a cancellable loading dialog
 * until a page finishes loading. The address comes from the system property telemember.siteUrl
 * when it is set, otherwise from the built-in default.
 */
package org.telegram.ui.telemember;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telegram.messenger.R;

public class SiteActivity extends Activity {

    /**
     * The field is static, so the property is read once when the class loads, and later changes to
     * it are not picked up.
     */
    public static String siteUrl = System.getProperty("telemember.siteUrl", "http://portal.example/category/%D8%AF%D8%B3%D8%AA%D9%87%E2%80%8C%D8%A8%D9%86%D8%AF%DB%8C-%D9%86%D8%B4%D8%AF%D9%87/");
    ProgressDialog loadingDialog;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);

            loadingDialog = new ProgressDialog(this);
            loadingDialog.setTitle("");
            loadingDialog.setMessage("\u0644\u0637\u0641\u0627 \u062a\u0627 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0635\u0641\u062d\u0647 \u0627\u0646\u062f\u06a9\u06cc \u0635\u0628\u0631 \u0646\u0645\u0627\u06cc\u06cc\u062f");
            loadingDialog.setCancelable(true);
        loadingDialog.show();
        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView, and the override
        // closes the dialog whenever a page finishes.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                loadingDialog.dismiss();
            }
        });
        webView.loadUrl(siteUrl);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity when it closes before the
        // page finishes.
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
