/*
 * Builds the launcher screen and, on first creation only, adds a SecondFragment for the start_url
 * string into the container. The reload button posts a ReloadEvent carrying that same URL on the
 * default EventBus. The open_web button swaps in a WebFragment for the URL.
 */
package com.oblevan.vicky.utara;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.oblevan.vicky.utara.fragment.SecondFragment;
import com.oblevan.vicky.utara.fragment.WebFragment;
import com.oblevan.vicky.utara.messages.ReloadEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The launcher. Holds the app bar with toolbar1, the fragment container and the native banner ad
 * container, and shows SecondFragment for the start URL.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final String startUrl = getString(R.string.start_url);

        // Skipping the add on a restored state keeps a second fragment from stacking over the one
        // the fragment manager brings back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SecondFragment.newInstance(startUrl))
                    .commit();
        }

        findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ReloadEvent(startUrl));
            }
        });

        findViewById(R.id.open_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addToBackStack lets Back pop the WebFragment so SecondFragment returns with a
                // rebuilt view.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, WebFragment.newInstance(startUrl))
                        .addToBackStack(null)
                        .commit();
            }
        });
    }
}
