package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hides the page's progress bar once the policy page has loaded.
 */
class PrivacyPolicyWebViewClient extends WebViewClient {
    final ActivityPrivacyPolicy activity;

    PrivacyPolicyWebViewClient(ActivityPrivacyPolicy activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (activity.progressBar != null)
            activity.progressBar.setVisibility(View.GONE);
    }
}
