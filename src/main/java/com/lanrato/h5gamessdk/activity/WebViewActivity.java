/*
 * Shows a full-screen WebView for the url extra of the launching intent.
 */
package com.lanrato.h5gamessdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * SDK 内部浏览器：标题取 extra "title"，加载 extra "url"
 */
public class WebViewActivity extends Activity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        // H5 收银台需要 JavaScript，页面跳转留在本页内
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes link navigation load in this WebView instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // The view is built in code, so no layout resource is involved.
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
