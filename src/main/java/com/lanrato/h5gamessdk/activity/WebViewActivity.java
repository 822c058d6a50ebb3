/*
 * Shows a WebView built in code that fills the activity, taking its title and its page from the
 * title and url intent extras.
 */
package com.lanrato.h5gamessdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面（支付页）：标题取 title，加载 url
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The page starts loading only after the view is attached as the content.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
