/*
 * Shows a privacy-policy page in a WebView with a close button. The address comes from the
 * "privacy_policy_url" preference, with the string resource as the fallback.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

public class ActivityPrivacyPolicy extends ActivityBase {
    ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.privacy_policy;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.privacy_policy_title);
    }

    @Override
    protected String getSubtitleText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.id_btn_cancel).setOnClickListener(new PrivacyPolicyCloseListener(this));
        WebView view = (WebView) findViewById(R.id.webView);
        if (view != null) {
            // The web client gets the activity, which holds progressBar for it.
            view.setWebViewClient(new PrivacyPolicyWebViewClient(this));
            view.loadUrl(preferences.getString("privacy_policy_url", getString(R.string.privacy_policy_url)));
        }
    }
}
