/*
 * Keeps link navigation inside the terms WebView: each tapped URL loads into the same view, and
 * returning true stops the system from handling it.
 */
package com.lanmevo.emtp.impl.ui.intro;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ServiceTermsWebViewClient extends WebViewClient {

    final ServiceTermsPage page;

    ServiceTermsWebViewClient(final ServiceTermsPage page) {
        this.page = page;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        view.loadUrl(url);
        return true;
    }
}
