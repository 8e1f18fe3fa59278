/*
 * A single WebView shows the page at the url extra under the title passed in the title extra.
 */
package com.lanvano.health.android3.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvano.health.android3.BaseActivity;
import com.lanvano.health.android3.R;

/**
 * Shows the page at extra "url" under the title in extra "title"; links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initTitleBar(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_layout);
        // JavaScript is enabled so pages that need it can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient makes the view load clicked links itself.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
