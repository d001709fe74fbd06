/*
 * Shows a web page with a title in the toolbar. getIntent packs the URL and title into extras that
 * onCreate reads back. The toolbar's right-hand text and button are hidden, and its back image
 * closes the screen.
 */
package com.lorritor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorritor.R;

/**
 * A web page (help, agreements) under the SDK's toolbar; back returns to the screen.
 */
public class WebActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    /**
     * Builds the only intent this screen expects; the extras go under the same keys onCreate
     * reads, so callers need no knowledge of them.
     */
    public static Intent getIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.udcredit_activity_web);
        ((TextView) findViewById(R.id.udcredit_toolbar_tv_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.udcredit_toolbar_tv_right).setVisibility(View.GONE);
        findViewById(R.id.udcredit_toolbar_ib_right).setVisibility(View.GONE);
        findViewById(R.id.udcredit_toolbar_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.udcredit_web_view);
        // Setting a plain WebViewClient keeps links the page follows loading inside this WebView
        // rather than handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
