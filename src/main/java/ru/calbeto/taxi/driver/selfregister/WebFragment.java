/*
 * Shows a web step: it loads the item's URL in a WebView with JavaScript on, shows a progress view
 * while pages load through WebPageClient, and wires the cancel and ready buttons to the item's
 * callbacks.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

public final class WebFragment
        extends
        BaseFormFragment {
    WebFieldItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame__self_register__web, container, false);

        // item must be set through setItem first. Its cancelText and readyText fill the two buttons.
        bindItem(rootView, item);
        View progress = rootView.findViewById(R.id.progress);
        WebView web = (WebView) rootView.findViewById(R.id.webView);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebViewClient(new WebPageClient(this, progress));
        // Loading starts here; WebPageClient then shows the progress view on each page start and
        // hides it on each finish.
        web.loadUrl(item.url);

        rootView.findViewById(R.id.btnCancel).setOnClickListener(new WebCancelClickListener(this));
        rootView.findViewById(R.id.btnReady).setOnClickListener(new WebReadyClickListener(this));
        return rootView;
    }

    public void setItem(WebFieldItem item) {
        this.item = item;
    }
}
