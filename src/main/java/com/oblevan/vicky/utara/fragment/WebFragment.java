/*
 * Shows one URL in a WebView together with a progress bar and a percentage label. onCreateView
 * binds the views, then onViewCreated configures the WebView and loads the "url" argument stored
 * by newInstance. The WebView starts hidden, its client receives the progress container, and the
 * host can reach it through getWebView.
 */
package com.oblevan.vicky.utara.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.oblevan.vicky.utara.CustomWebViewClient;
import com.oblevan.vicky.utara.R;

public class WebFragment extends Fragment {
    private WebView webView;
    private RelativeLayout progressContainer;
    private ProgressBar pb;
    private TextView progressText;
    private AppBarLayout appBarLayout;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = view.findViewById(R.id.webview);
        progressContainer = view.findViewById(R.id.containerProgress);
        pb = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.textProgress);

        return view;

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configWebView();

    }

    public WebView getWebView() {
        return webView;
    }


    public static WebFragment newInstance(String url) {
        WebFragment pageFragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    /**
     * Needs webView, pb, progressText and progressContainer from onCreateView, plus the "url"
     * argument from newInstance.
     */
    private void configWebView() {
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new CustomWebViewClient(progressContainer));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                pb.setProgress(view.getProgress());
                progressText.setText(progress + "%");
            }
        });


        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        // The app cache is off here and DOM storage keeps its default of disabled, while images
        // load automatically.
        webView.getSettings().setAppCacheEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl(getArguments().getString("url"));
    }
}
