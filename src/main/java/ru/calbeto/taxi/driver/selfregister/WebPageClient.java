/*
 * Toggles the web step's progress view with page loading: visible when a page starts and invisible
 * when it finishes, both set through the fragment's setViewVisibility.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebPageClient
        extends
        WebViewClient {
    final WebFragment fragment;
    final View progressView;

    WebPageClient(WebFragment fragment, View progressView) {
        super();
        this.fragment = fragment;
        this.progressView = progressView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // INVISIBLE rather than GONE keeps the view's layout space, so the layout does not shift
        // when loading ends.
        fragment.setViewVisibility(progressView, View.INVISIBLE);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.setViewVisibility(progressView, View.VISIBLE);
    }
}
