/*
 * Drives HomeActivity under Robolectric and checks the screen through views found by id: the start
 * URL load, the progress overlay, district and taluka lists read from the page into spinners, the
 * native banner ad, and the reload and open_web buttons. The page side is played by the test:
 * answer hands a JSON value to the callback of the last evaluated script, and progress feeds a
 * percentage to the chrome client the fragment installed, which the shadow also records for
 * getProgress. Every helper reads the webView field, so start must run first;
 * webButtonShowsPlainPage repoints that field at the WebFragment's WebView.
 */
package com.oblevan.vicky.utara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.ads.NativeBannerAd;
import com.oblevan.vicky.utara.fragment.SecondFragment;
import com.oblevan.vicky.utara.fragment.WebFragment;
import com.oblevan.vicky.utara.messages.ReloadEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

/**
 * Runs the app's jobs from HomeActivity. The portal is played by answering each evaluated script and
 * by feeding load progress through the WebChromeClient the fragment set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeActivityTest.ShadowProgressWebView.class)
public class HomeActivityTest {
    /**
     * A JSON string literal whose text is itself a JSON array, the shape a string result takes
     * when handed back from an evaluated script; the test expects the spinner to show the bare
     * names Select, Pune and Satara, so the app must undo both layers.
     */
    private static final String DISTRICTS = "\"[\\\"Select\\\",\\\"Pune\\\",\\\"Satara\\\"]\"";
    private static final String TALUKAS = "\"[\\\"Select\\\",\\\"Haveli\\\",\\\"Mulshi\\\"]\"";

    /** The host's part: WebView.getProgress() answers the progress last handed to the chrome client. */
    @Implements(WebView.class)
    public static class ShadowProgressWebView extends ShadowWebView {
        /**
         * The value last passed through the wrapped chrome client, 0 before any progress call.
         */
        private int progress;

        @Implementation
        protected int getProgress() {
            return progress;
        }

        /**
         * Wraps the fragment's client so each update is recorded before it is forwarded; the
         * stored client is the wrapper, which is what the progress helper calls.
         */
        @Implementation
        protected void setWebChromeClient(final WebChromeClient client) {
            super.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progress = newProgress;
                    client.onProgressChanged(view, newProgress);
                }
            });
        }
    }

    private HomeActivity activity;
    private WebView webView;

    /**
     * setup runs the activity through create, start and resume, so SecondFragment's view and its
     * WebView exist; each call builds a new activity, which adWithoutCallToActionOrNoAdAtAll
     * relies on.
     */
    private void start() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
    }

    private String startUrl() {
        return activity.getString(R.string.start_url);
    }

    /**
     * Moves the paused main looper's clock forward, running tasks posted with delays up to millis,
     * such as the taluka read 8000 ms after a district change.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void progress(int progress) {
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, progress);
    }

    /**
     * Only the most recent evaluated script can be answered, so each answer must come right after
     * the script it belongs to.
     */
    private void answer(String json) {
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(json);
    }

    private String lastScript() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Starts, lets the first load finish, and chooses record type 3. */
    private void chooseRecordType() {
        start();
        // Fires the page start and finish callbacks so the overlay gives way to the page before
        // the record-type button is clicked.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        idleFor(100);
        activity.findViewById(R.id.satbara_3).performClick();
        // An empty JSON string answers the click script; the later progress of 100 is what sends
        // the district script.
        answer("\"\"");
        progress(100);
    }

    /** Selects a district and answers the page's scripts, the taluka list 8 s later. */
    private void chooseDistrict(int position, String talukas) {
        Spinner districts = activity.findViewById(R.id.spinner1);
        // The item-selected callback is posted, not called here, so the looper must idle before
        // the district script shows up.
        districts.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript().contains("selectedIndex = '" + position + "'"));
        assertTrue(lastScript().contains("scope.changedDist()"));
        // Answering the change script shows the overlay and schedules the taluka read that
        // idleFor(8000) reaches.
        answer("\"27\"");
        assertEquals(View.VISIBLE, visibility(R.id.containerProgress));
        idleFor(8000);
        assertTrue(lastScript().contains("talSelect"));
        answer(talukas);
    }

    @Test
    public void startShowsSecondFragmentAndLoadsStartUrl() {
        start();
        assertSame(activity.findViewById(R.id.appbar), activity.findViewById(R.id.toolbar1).getParent());
        assertTrue(activity.findViewById(R.id.native_banner_ad_container) instanceof ViewGroup);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof SecondFragment);
        // The start URL is not loaded during setup but from a posted task, so it appears only once
        // the looper runs.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        idleFor(100);
        assertEquals(startUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageLoadShowsProgressThenPage() throws Exception {
        // A nested file in the cache folder checks that start deletes both the file and its
        // folder, not just the folder's files.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old/page.bin");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        start();
        assertFalse(cached.exists());
        assertFalse(cached.getParentFile().exists());
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasClearFormDataCalled());
        assertTrue(shadowOf(webView).didClearCacheIncludeDiskFiles());

        // Mid-load: the text and bar follow the value while main_layout and the WebView stay
        // hidden behind the overlay.
        progress(40);
        assertEquals("40%", ((TextView) activity.findViewById(R.id.textProgress)).getText().toString());
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.VISIBLE, visibility(R.id.containerProgress));
        assertEquals(View.GONE, visibility(R.id.main_layout));
        assertEquals(View.GONE, webView.getVisibility());

        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        idleFor(100);
        assertEquals(View.VISIBLE, visibility(R.id.main_layout));
        assertEquals(View.VISIBLE, visibility(R.id.appbar));
        assertEquals(View.GONE, visibility(R.id.containerProgress));
        assertEquals(View.VISIBLE, webView.getVisibility());
        // toolbar1 stays hidden until a district list is read, as
        // recordTypeReadsDistrictsIntoSpinner shows.
        assertEquals(View.GONE, visibility(R.id.toolbar1));
    }

    @Test
    public void recordTypeReadsDistrictsIntoSpinner() {
        start();
        // One evaluated script picks option index 2 in the page list and clicks the fifth input.
        activity.findViewById(R.id.satbara_3).performClick();
        assertTrue(lastScript().contains("document.getElementById('list').selectedIndex = '2'"));
        assertTrue(lastScript().contains("document.getElementsByTagName('input')[4].click()"));
        answer("\"\"");

        progress(100);
        assertTrue(lastScript().contains("distSelect"));
        answer(DISTRICTS);
        Spinner districts = activity.findViewById(R.id.spinner1);
        assertEquals(3, districts.getAdapter().getCount());
        assertEquals("Select", districts.getAdapter().getItem(0));
        assertEquals("Satara", districts.getAdapter().getItem(2));
        // The spinner is added at run time inside a wrapper in main_layout, hence the two
        // getParent calls; unreadableOrUnfilledListsLeaveSpinnersAsTheyWere shows it is absent
        // before.
        assertSame(activity.findViewById(R.id.main_layout), districts.getParent().getParent());
        assertEquals(View.VISIBLE, visibility(R.id.toolbar1));
    }

    @Test
    public void districtReadsTalukasAndCanBeChosenAgain() {
        chooseRecordType();
        answer(DISTRICTS);

        chooseDistrict(2, TALUKAS);
        Spinner talukas = activity.findViewById(R.id.talselect_spinner);
        assertEquals(3, talukas.getAdapter().getCount());
        assertEquals("Mulshi", talukas.getAdapter().getItem(2));
        assertSame(activity.findViewById(R.id.main_layout), talukas.getParent().getParent());
        assertEquals(View.GONE, visibility(R.id.containerProgress));

        // Choosing again refills the same taluka spinner held in talukas instead of adding another
        // one.
        chooseDistrict(1, "\"[\\\"Select\\\",\\\"Bhor\\\"]\"");
        assertEquals("Bhor", talukas.getAdapter().getItem(1));
        assertEquals(View.GONE, visibility(R.id.containerProgress));
    }

    @Test
    public void unreadableOrUnfilledListsLeaveSpinnersAsTheyWere() {
        chooseRecordType();
        String districtScript = lastScript();
        // A JSON null cannot be read as a list, so no spinner is added.
        answer("null");
        assertNull(activity.findViewById(R.id.spinner1));

        // Another progress of 100 sends the district script again, and this time a real list
        // answers it.
        progress(100);
        answer(DISTRICTS);
        // Setting the adapter selects position 0, which runs no script.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(districtScript, lastScript());

        // A list holding only the placeholder adds no taluka spinner, and the overlay raised by
        // the change script stays shown.
        chooseDistrict(1, "\"[\\\"Select\\\"]\"");
        assertNull(activity.findViewById(R.id.talselect_spinner));
        assertEquals(View.VISIBLE, visibility(R.id.containerProgress));
    }

    @Test
    public void servedAdFillsBannerOnce() {
        // Served before start, so the fragment's first loadAd takes this ad; the stub posts its
        // result, which idleFor(0) runs.
        NativeBannerAd.serveAd("Acme", "12 friends like this", "Install");
        start();
        idleFor(0);
        ViewGroup container = activity.findViewById(R.id.native_banner_ad_container);
        assertEquals(1, container.getChildCount());
        View unit = container.getChildAt(0);
        assertEquals("Acme", ((TextView) unit.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("12 friends like this",
                ((TextView) unit.findViewById(R.id.native_ad_social_context)).getText().toString());
        assertEquals("Sponsored",
                ((TextView) unit.findViewById(R.id.native_ad_sponsored_label)).getText().toString());
        Button callToAction = unit.findViewById(R.id.native_ad_call_to_action);
        assertEquals("Install", callToAction.getText().toString());
        assertEquals(View.VISIBLE, callToAction.getVisibility());

        SecondFragment fragment = (SecondFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // A repeated onAdLoaded, here with a null ad, must leave a single unit in the container.
        fragment.onAdLoaded(null);
        assertEquals(1, container.getChildCount());

        // Back from the web page rebuilds the fragment's view, which loads and shows a new ad.
        activity.findViewById(R.id.open_web).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Served while the WebFragment is shown, so it goes to the loadAd of the rebuilt
        // SecondFragment view.
        NativeBannerAd.serveAd("Beta", "", "Open");
        activity.onBackPressed();
        idleFor(0);
        // The new unit replaces the old one rather than joining it.
        assertEquals(1, container.getChildCount());
        assertEquals("Beta", ((TextView) container.getChildAt(0).findViewById(R.id.native_ad_title))
                .getText().toString());
    }

    @Test
    public void adWithoutCallToActionOrNoAdAtAll() {
        // An empty call to action makes hasCallToAction false; the button is expected INVISIBLE,
        // keeping its space in the layout.
        NativeBannerAd.serveAd("Acme", "", "");
        start();
        idleFor(0);
        View callToAction = activity.findViewById(R.id.native_ad_call_to_action);
        assertEquals(View.INVISIBLE, callToAction.getVisibility());

        // The served ad was taken by the first loadAd, so this new activity gets onError and its
        // container stays empty.
        start();
        idleFor(0);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.native_banner_ad_container)).getChildCount());
    }

    @Test
    public void reloadLoadsTheEventsUrl() {
        chooseRecordType();
        answer(DISTRICTS);
        // The fragment loads whatever URL the event carries, and it has done so by the time post
        // returns.
        EventBus.getDefault().post(new ReloadEvent("https://example.org/other"));
        assertEquals("https://example.org/other", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.reload).performClick();
        assertEquals(startUrl(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void webButtonShowsPlainPage() {
        start();
        activity.findViewById(R.id.open_web).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebFragment);
        // Repoints the field so progress drives WebFragment's WebView rather than
        // SecondFragment's.
        webView = ((WebFragment) shown).getWebView();
        assertEquals(startUrl(), shadowOf(webView).getLastLoadedUrl());

        View page = shown.getView();
        progress(30);
        assertEquals("30%", ((TextView) page.findViewById(R.id.textProgress)).getText().toString());
        assertEquals(View.GONE, webView.getVisibility());
        // Calls onPageFinished directly; the client WebFragment set is expected to hide the
        // overlay and show the WebView.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, startUrl());
        assertEquals(View.GONE, page.findViewById(R.id.containerProgress).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
