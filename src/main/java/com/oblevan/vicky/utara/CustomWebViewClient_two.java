package com.oblevan.vicky.utara;

import android.widget.RelativeLayout;

/**
 * The client of SecondFragment's WebView; it behaves as CustomWebViewClient.
 */
public class CustomWebViewClient_two extends CustomWebViewClient {

    public CustomWebViewClient_two(RelativeLayout progressContainer) {
        super(progressContainer);
    }
}
