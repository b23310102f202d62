/*
 * Drives a web page inside a WebView by running JavaScript in it, and copies the page's select
 * lists into native spinners. Tapping one of six satbara views picks an entry in the page's 'list'
 * element, clicks a page input and sets webViewStatus to 1. At the next 100% progress, the
 * distSelect options fill distSpin. Picking a distSpin row pushes that choice into the page's
 * Angular scope, and eight seconds later showTalData copies talSelect into talSpin. One native
 * banner ad is loaded into the activity's container, and each ReloadEvent from the default
 * EventBus reloads the page.
 */
package com.oblevan.vicky.utara.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.material.appbar.AppBarLayout;
import com.oblevan.vicky.utara.CustomWebViewClient_two;
import com.oblevan.vicky.utara.R;
import com.oblevan.vicky.utara.messages.ReloadEvent;
import com.oblevan.vicky.utara.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fragment is its own native ad listener. Of the listener callbacks, only onAdLoaded has a
 * body.
 */
public class SecondFragment extends Fragment implements NativeAdListener {
    public static final String TAG = SecondFragment.class.getSimpleName();
    private WebView webView;
    private ProgressBar pb;
    private TextView progressText;
    private RelativeLayout progressContainer;
    private LinearLayout mainLayout;
    private Spinner distSpin;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private Spinner talSpin;
    private AppBarLayout appBarLayout;
    /**
     * Holds 0 or 1. The progress callback reads distSelect only while it is 1, and sets it back to
     * 0 once distSpin has been filled, so later page loads do not refill the spinner until another
     * satbara tap.
     */
    private int webViewStatus;
    private LinearLayout toolbar;
    private RelativeLayout mNativeBannerAdContainer;
    private LinearLayout mAdView;
    NativeBannerAd mNativeBannerAd;
    private boolean isAdViewAdded ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment stays registered from here until onDestroy, so ReloadEvents can arrive
        // before a view exists. onMessageEvent loads only once webView has been set.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.content_second, container, false);
        webView = view.findViewById(R.id.webview);
        pb = view.findViewById(R.id.progressBar);
        progressText = view.findViewById(R.id.textProgress);
        progressContainer = view.findViewById(R.id.containerProgress);
        webViewStatus = 0;
        mainLayout = view.findViewById(R.id.main_layout);
        // secondLayout and thirdLayout take their layout params from mainLayout but are not
        // attached to it. They are added only after their spinners get data.
        secondLayout = (RelativeLayout) inflater.inflate(R.layout.first_fragment, mainLayout, false);
        distSpin = secondLayout.findViewById(R.id.spinner1);

        thirdLayout = (RelativeLayout) inflater.inflate(R.layout.third_fragment, mainLayout, false);
        talSpin = thirdLayout.findViewById(R.id.talselect_spinner);

        // appBarLayout and toolbar belong to the host activity, so getActivity() must be non-null
        // here. The toolbar is shown now, and configWebView hides it again until loading finishes.
        appBarLayout = getActivity().findViewById(R.id.appbar);
        toolbar = getActivity().findViewById(R.id.toolbar1);
        toolbar.setVisibility(View.VISIBLE);

        configWebView();

        // History, form data, the WebView cache and the app-level cache are all cleared before the
        // delayed load in onViewCreated.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        WebViewUtils.clearCache(getActivity());


        inflater.inflate(R.layout.activity_home, container, false);
        // The ad container is looked up in the activity's layout, not in this fragment's view, so
        // the ad is shown outside the fragment.
        mNativeBannerAdContainer = getActivity().findViewById(R.id.native_banner_ad_container);
        // mAdView takes its layout params from the container without being attached to it. The
        // first onAdLoaded after each onCreateView attaches it.
        mAdView =
                (LinearLayout)
                        inflater.inflate(
                                R.layout.native_banner_ad_unit, mNativeBannerAdContainer, false);
        isAdViewAdded = false;


        mNativeBannerAd = new NativeBannerAd(getContext(), "YOUR_NATIVE_BANNER_PLACEMENT_ID");
        mNativeBannerAd.setAdListener(this);
        // Loading starts here with the ALL media cache flag. The result arrives in this fragment's
        // listener methods.
        mNativeBannerAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

        return view;
    }


    /**
     * The URL is stored in the arguments Bundle under "url", so it survives fragment re-creation.
     * onViewCreated reads it back from there, so the fragment must be created through this method.
     */
    public static SecondFragment newInstance(String url) {
        SecondFragment pageFragment = new SecondFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }
    private void configWebViewP()
    {
        WebView.setDataDirectorySuffix("dir_name_no_separator");
    }
    
    /**
     * Hides the WebView, mainLayout, the app bar and the toolbar until a load reaches 100%. It
     * then installs the page and chrome clients and sets the WebView options. The callbacks use
     * pb, progressText, progressContainer, mainLayout, appBarLayout and toolbar, so onCreateView
     * must assign those fields first.
     */
    private void configWebView() {
        webView.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        appBarLayout.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        webView.setWebViewClient(new CustomWebViewClient_two(progressContainer));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // p is read from the WebView itself, while the percentage text uses the callback
                // argument. Both range from 0 to 100.
                int p = view.getProgress();
                pb.setProgress(view.getProgress());
                progressText.setText(progress + "%");

                // The overlay stays visible for every value below 100. For example, 40 shows "40%"
                // with the overlay up, and 100 removes it.
                progressContainer.setVisibility((p == 100) ? View.GONE : View.VISIBLE);

                // At 100 the main layout and app bar appear. The toolbar is shown only when a
                // satbara tap has set webViewStatus to 1; otherwise it keeps its current
                // visibility.
                if (p == 100) {
                    mainLayout.setVisibility(View.VISIBLE);
                    progressContainer.setVisibility(View.GONE);
                    appBarLayout.setVisibility(View.VISIBLE);
                    if (webViewStatus == 1)
                    {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }

                // After a record type was chosen, read the district options from the page into the spinner
                if (p == 100 && webViewStatus == 1) {
                    // The script returns the text of every distSelect option, in page order, as a
                    // JSON string. The callback receives that string JSON-encoded again.
                    webView.evaluateJavascript(
                            "(function() { var sel = document.getElementById(\"distSelect\");" +
                                    "var text = new Array();" +
                                    "for (var i = 0 ;i  < sel.length; i ++){text.push(sel.options[i].text);}" +
                                    "return JSON.stringify(text); })();",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String res) {
                                    if (res != null && res != "") {

                                        // The result is a JSON-encoded string holding the JSON array
                                        res = res.substring(1, res.length() - 1);
                                        // This strips the second encoding layer. For example, the
                                        // value "[\"A\",\"B\"]" with its outer quotes becomes
                                        // [\"A\",\"B\"] after the substring call, and ["A","B"]
                                        // after the replacements.
                                        res = res.replace("\\\\", "\\").replace("\\\"", "\"");
                                        JSONArray jsonArray = null;
                                        // A parse failure leaves jsonArray null, so nothing is
                                        // shown and webViewStatus stays 1. Any further 100%
                                        // progress event then retries the read.
                                        try {
                                            jsonArray = new JSONArray(res);
                                        } catch (Exception e) {

                                        }
                                        if (jsonArray != null) {
                                            // Spinner row i holds the text of page option i. The
                                            // distSpin listener relies on this when it writes the
                                            // row position back as selectedIndex.
                                            String[] strings = new String[jsonArray.length()];
                                            for (int i = 0; i < strings.length; i++) {
                                                try {
                                                    strings[i] = jsonArray.getString(i);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            // The rows are copied into an ArrayList because
                                            // ArrayAdapter's add and remove need a resizable list,
                                            // and the fixed-size list from Arrays.asList rejects
                                            // them.
                                            List<String> list = new ArrayList<>(Arrays.asList(strings));
                                            ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(getContext(),
                                                    R.layout.spinner_item, list);

                                            // A view can have only one parent, and addView throws
                                            // IllegalStateException otherwise. Detaching first
                                            // lets a repeated read re-add secondLayout safely.
                                            if (secondLayout.getParent() != null) {
                                                ((ViewGroup) secondLayout.getParent()).removeView(secondLayout);
                                            }
                                            distSpin.setAdapter(spinneradapter);
                                            mainLayout.addView(secondLayout);

                                            toolbar.setVisibility(View.VISIBLE);

                                            // Reset to 0 only after the spinner is filled, so the
                                            // read is not repeated on later loads.
                                            webViewStatus = 0;
                                        }

                                    }
                                }
                            }
                    );

                }

            }
        });


        // Images are not loaded automatically. Pinch zoom stays on, but the on-screen zoom buttons
        // end up off, because the later setDisplayZoomControls(false) overrides the earlier true.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setDisplayZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Hardware layers are used from KITKAT (API 19) up, and software layers below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Reads the talSelect option texts the same way the progress callback reads distSelect, then
     * fills talSpin and attaches thirdLayout. The distSpin listener calls it 8000 ms after a row
     * is picked, and it hides the overlay that the listener showed.
     */
    public void showTalData() {
        webView.evaluateJavascript(
                "(function() { var sel = document.getElementById(\"talSelect\");" +
                        "var text = new Array();" +
                        "for (var i = 0 ;i  < sel.length; i ++){text.push(sel.options[i].text);}" +
                        "return JSON.stringify(text); })();",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String res) {
                        if (res != null && res != "") {

                            res = res.substring(1, res.length() - 1);
                            res = res.replace("\\\\", "\\").replace("\\\"", "\"");
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(res);
                            } catch (Exception e) {

                            }
                            if (jsonArray != null) {

                                // One option or none counts as not ready. For example, ["X"]
                                // returns here, leaving talSpin unchanged and the progress overlay
                                // visible, since nothing else in this method hides it.
                                if (jsonArray.length() <= 1) {
                                    return;
                                }

                                String[] strings = new String[jsonArray.length()];
                                for (int i = 0; i < strings.length; i++) {
                                    try {
                                        strings[i] = jsonArray.getString(i);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                List<String> list = new ArrayList<>(Arrays.asList(strings));
                                ArrayAdapter<String> spinneradapter = new ArrayAdapter<String>(getContext(),
                                        R.layout.spinner_item, list);
                                talSpin.setAdapter(spinneradapter);
                                // As with secondLayout, the view is detached before it is
                                // re-added, so repeated calls do not fail because thirdLayout
                                // already has a parent.
                                if (thirdLayout.getParent() != null) {
                                    ((ViewGroup) thirdLayout.getParent()).removeView(thirdLayout);
                                }
                                mainLayout.addView(thirdLayout);

                                // This is the only place in this flow that hides the overlay shown
                                // when a distSpin row was picked.
                                progressContainer.setVisibility(View.GONE);

                            }

                        }
                    }
                }

        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Handler is bound to the main looper, so the load runs there 100 ms after the view is
        // created. getArguments() is non-null only when newInstance created the fragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl( getArguments().getString("url") );
            }
        }, 100);

        // These six views come from content_second. Each is wired below to select a different
        // index, 0 through 5, of the page's 'list' element.
        View satbara_1 = view.findViewById(R.id.satbara_1);
        View satbara_2 = view.findViewById(R.id.satbara_2);
        View satbara_3 = view.findViewById(R.id.satbara_3);
        View satbara_4 = view.findViewById(R.id.satbara_4);
        View satbara_5 = view.findViewById(R.id.satbara_5);
        View satbara_6 = view.findViewById(R.id.satbara_6);

        // A Spinner also reports its initial selection, normally position 0, which the check below
        // ignores.
        distSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                int index = parent.getSelectedItemPosition();
                // Position 0 is never sent to the page. Picking the third row, for example, gives
                // index 2, which sets distSelect's selectedIndex to 2. The script takes that
                // option's value, keeps everything after its first seven characters (a
                // 10-character value yields its last 3), stores the result in the scope's distCode
                // and calls changedDist.
                if (index == 0) {
                    return;
                }
                // Select the district on the page, then read the taluka list once the page has updated
                webView.evaluateJavascript(
                        "(function() { " +
                                "document.getElementById('distSelect').selectedIndex = '" + index + "';" +
                                "var scope = angular.element(document.getElementsByClassName('content-wrapper')[0]).scope();" +
                                "var e = document.getElementById('distSelect');" +
                                "var x=e.options[e.selectedIndex].value;" +
                                "var d = x.substr(7,x.length-7);" +
                                "scope.distCode=d;scope.changedDist();" +
                                "return d;})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String res) {
                                // res is the JSON form of the returned d and is only logged.
                                Log.d("logname_selectedIndex", res);
                                // The overlay is shown, then the code waits a fixed 8000 ms for
                                // changedDist to refresh talSelect; no signal from the page is
                                // awaited. If talSelect still has one option or none at that
                                // point, showTalData adds nothing.
                                progressContainer.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showTalData();
                                    }
                                }, 8000);


                            }
                        }
                );

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Selects index 0 of 'list' and clicks input element 4 on the page. Unlike the other five
        // handlers, this one sets webViewStatus to 1 before the script runs as well as in its
        // callback, so the next 100% progress reads distSelect.
        satbara_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewStatus = 1;
                webView.evaluateJavascript(
                        "(function() { " +
                        "document.getElementById('list').selectedIndex = '0';" +
                        "document.getElementsByTagName('input')[4].click();" +
                        "return \"\"})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String res) {
                                webViewStatus = 1;
                            }
                        }
                );
            }
        });

        // Same as satbara_1 but with index 1. Here webViewStatus becomes 1 only when the script's
        // callback runs.
        satbara_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript(
                        "(function() {" +
                        "document.getElementById('list').selectedIndex = '1';" +
                        "document.getElementsByTagName('input')[4].click();" +
                        "return \"\"})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String res) {
                                webViewStatus = 1;
                            }
                        }
                );
            }
        });

        // Selects index 2 of 'list', then clicks the same input element.
        satbara_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript(
                        "(function() {" +
                                "document.getElementById('list').selectedIndex = '2';" +
                                "document.getElementsByTagName('input')[4].click();" +
                                "return \"\"})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String res) {
                                webViewStatus = 1;
                            }
                        }
                );
            }
        });

        // Selects index 3 of 'list', then clicks the same input element.
        satbara_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript(
                        "(function() {" +
                                "document.getElementById('list').selectedIndex = '3';" +
                                "document.getElementsByTagName('input')[4].click();" +
                                "return \"\"})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String res) {
                                webViewStatus = 1;
                            }
                        }
                );
            }
        });

        // Selects index 4 of 'list', then clicks the same input element.
        satbara_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript(
                        "(function() {" +
                                "document.getElementById('list').selectedIndex = '4';" +
                                "document.getElementsByTagName('input')[4].click();" +
                                "return \"\"})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String res) {
                                webViewStatus = 1;
                            }
                        }
                );

            }
        });

        // Selects index 5 of 'list', then clicks the same input element.
        satbara_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.evaluateJavascript(
                        "(function() {" +
                                "document.getElementById('list').selectedIndex = '5';" +
                                "document.getElementsByTagName('input')[4].click();" +
                                "return \"\"})()",
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String res) {
                                webViewStatus = 1;
                            }
                        }
                );
            }
        });

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Each view's mAdView replaces the unit shown before it; later loads only rebind it.
        if (!isAdViewAdded) {
            isAdViewAdded = true;
            mNativeBannerAdContainer.removeAllViews();
            mNativeBannerAdContainer.addView(mAdView);
        }
        // mNativeBannerAd is null after onDestroy, so a late load skips binding. Unregistering
        // first drops any earlier binding before inflateAd registers mAdView again.
        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            inflateAd(mNativeBannerAd, mAdView, getContext());
        }

    }

    /**
     * Copies the ad's text fields into the native_banner_ad_unit views, then registers adView for
     * interaction with the icon view. When there is no call to action, the button is set INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    private void inflateAd(NativeBannerAd nativeBannerAd, View adView, Context context) {

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Only the call-to-action button is passed as clickable, so taps elsewhere on the unit are
        // not registered as ad clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView, clickableViews);
    }

    /** Called when an ad is clicked. */
    @Override
    public void onAdClicked(Ad ad){

    }
    /** Called when an ad request failed. */
    @Override
    public void onError(Ad ad,  AdError adError){

    }
    /** Called when an impression is recorded for an ad. */
    @Override
    public void onLoggingImpression(Ad ad){

    }
    /** Called when the ad's media has finished downloading. */
    @Override
    public void onMediaDownloaded(Ad ad){

    }

    @Override
    public void onDestroy() {
        // Releases the ad's view binding and clears the reference so that onAdLoaded skips any
        // further binding.
        if (mNativeBannerAd != null) {
            mNativeBannerAd.unregisterView();
            mNativeBannerAd = null;
        }
        // Unregistering here ends ReloadEvent delivery for the rest of this instance's life.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ReloadEvent event) {
        // With MAIN mode, this already runs on the main thread, where runOnUiThread executes the
        // Runnable at once. loadUrl then replaces the current page with event.url.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (webView != null) {
                    webView.loadUrl(event.url);
                }
            }
        });
    }
}
