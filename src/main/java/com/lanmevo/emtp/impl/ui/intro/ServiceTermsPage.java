/*
 * Shows the service terms from a bundled HTML asset in a WebView. The read button and the back key
 * both return to the cached start page from IntroFirstPage.getPages.
 */
package com.lanmevo.emtp.impl.ui.intro;

import android.view.View;
import android.webkit.WebView;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;
import com.lanmevo.emtp.ui.R;

public final class ServiceTermsPage extends BaseLayout implements View.OnClickListener {

    private WebView webView;

    public ServiceTermsPage(final EasyMediaMainActivity activity) {
        super(activity, R.layout.func_service_terms);
        this.findViewById(R.id.func_service_terms_btn_read).setOnClickListener(this);
        this.webView = (WebView) this.findViewById(R.id.func_service_terms_webview);
        this.webView.loadUrl("file:///android_asset/service_terms.html");
        // With this client, links tapped in the terms load in this same WebView.
        this.webView.setWebViewClient(new ServiceTermsWebViewClient(this));
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onDestroy() {
    }

    /**
     * Back returns to the start page, as the read button does.
     */
    @Override
    public final boolean onBackPressed() {
        this.onClick(this.findViewById(R.id.func_service_terms_btn_read));
        // Returning true marks the back key as handled.
        return true;
    }

    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
        case R.id.func_service_terms_btn_read:
            final BaseLayout[] pages = IntroFirstPage.getPages(this.getMainActivity());
            // pages[1] is the start page; getPages builds both pages again if clearPages has
            // dropped them.
            this.getMainActivity().changePage(pages, pages[1], 1);
            break;
        }
    }
}
