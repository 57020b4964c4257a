/*
 * Loads a page in an in-app WebView under a custom title bar. The back key first steps back
 * through the page history before it leaves the screen.
 */
package com.midarel.beaconconfig.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.midarel.beaconconfig.R;

/**
 * In-app web page: the title and address come from the "webview_tittle" and "webview_url"
 * extras. Links open in the same view; the close icon finishes the screen.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is why it is the first call after super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);
        ((TextView) findViewById(R.id.webview_tv_title)).setText(getIntent().getStringExtra("webview_tittle"));
        findViewById(R.id.webview_iv_close).setOnClickListener(new WebViewCloseClickListener(this));
        webView = (WebView) findViewById(R.id.webview_wv);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen only when the WebView has no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
