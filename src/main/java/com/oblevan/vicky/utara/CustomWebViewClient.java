package com.oblevan.vicky.utara;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * Shows the progress container while a page loads; when it finishes, hides the container and shows
 * the WebView.
 */
public class CustomWebViewClient extends WebViewClient {
    private final RelativeLayout progressContainer;

    public CustomWebViewClient(RelativeLayout progressContainer) {
        this.progressContainer = progressContainer;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressContainer.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }
}
