package com.obbebex.dusibpmaysurvey;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class InfoWebViewClient extends WebViewClient {

    // Pages that the info page links to open in the same WebView, not in a browser.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
