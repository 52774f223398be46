/*
 * Shows, inside the app, the web page named by the "url" extra of the starting intent, with
 * JavaScript on.
 */
package com.obdavia.threedme.android.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdavia.threedme.android.R;

/**
 * Shows the web page given in the "url" extra.
 */
public class WebViewActivity extends AppCompatActivity {
    @BindView(R.id.webview)
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Binding must follow setContentView, since the webview field is filled from the inflated
        // layout and would stay null otherwise.
        ButterKnife.bind(this);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
