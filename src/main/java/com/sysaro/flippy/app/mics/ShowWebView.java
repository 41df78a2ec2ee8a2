package com.sysaro.flippy.app.mics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.persistence.util.DataOperation;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the page in the "url" extra under the "title" extra. With "isCard" the page is the card
 * payment page of the deal: the deal id, the quantity and the delivery choice go along as query
 * parameters, and the user's token as the Authorization header, so the page knows who buys what.
 */
public class ShowWebView extends Base {

    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        boolean isCard = intent.getBooleanExtra("isCard", false);

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        if (isCard) {
            // For example deal 7, quantity "2", no delivery gives
            // "<url>?deal_id=7&quantity=2&has_delivery=false".
            String cardUrl = Uri.parse(url).buildUpon()
                    .appendQueryParameter("deal_id", intent.getStringExtra("dealId"))
                    .appendQueryParameter("quantity", intent.getStringExtra("quantity"))
                    .appendQueryParameter("has_delivery",
                            String.valueOf(intent.getBooleanExtra("isDelivery", false)))
                    .build().toString();

            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Token " + new DataOperation(this).getToken());
            webView.loadUrl(cardUrl, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_show_web_view;
    }

    @Override
    protected void setUpWidget() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected String setTitle() {
        return getIntent().getStringExtra("title");
    }
}
