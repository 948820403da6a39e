/*
 * A debug screen with buttons that start ad test runs, and a text log that shows how they go. A
 * click starts either a config test suite or a cache test for one ad type. Progress comes back as
 * TestEvent posts on the default EventBus. The fragment subscribes to the bus while its view
 * exists, appends each event to the log and scrolls to the bottom. Because registration happens in
 * onViewCreated and unregistration in onDestroyView, event handling is tied to the view's
 * lifetime.
 */
package com.velsavan.ad.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsavan.ad.R;
import com.velsavan.ad.ui.base.ConfigTestSuite;
import com.velsavan.ad.ui.base.TestEvent;
import com.velsavan.ad.ui.test.cache.AdTypeCacheTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoTestFragment extends Fragment {
    /**
     * Assigned in onViewCreated and scrolled to the bottom after each log append, so the newest
     * line stays in view.
     */
    ScrollView scrollView;
    /**
     * Holds the accumulated log text. The cache-test buttons clear it before starting, but the
     * ban-partner button does not, so that button's output follows whatever was logged before.
     */
    TextView logView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zen_ad_autotest, null, false);
    }

    /**
     * Runs on the main thread because it touches views. Events arrive only between onViewCreated
     * and onDestroyView, so both views are set and current. Other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleAdAutoTestMessage(TestEvent event) {
        switch(event.getType()) {
            case TestStarted:
                // Each entry begins with a newline, so entries stack as separate lines and a
                // cleared log starts with one empty line.
                logView.append(String.format("\nTest started: %s", event.getName()));
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
            case TestFinished:
                // isPassed is formatted with %s, so the result shows as the text true or false.
                logView.append(String.format("\nTest finished: %s with result: %s", event.getName(), event.isPassed()));
                logView.append(String.format("\nTest desc: %s", event.getMessage()));
                scrollView.fullScroll(View.FOCUS_DOWN);
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = view.findViewById(R.id.scroll_test_info);
        logView = view.findViewById(R.id.auto_test_info);

        Button btnTestBanPartner = view.findViewById(R.id.test_ban_partner_by_server);
        btnTestBanPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("ZAD:", "on test ban partner by server");
                // The suite is started with a null argument, and the log is not cleared first.
                new ConfigTestSuite().run(null);
            }
        });

        Button btnTestAllCacheInter = view.findViewById(R.id.test_cache_all_inter_ad);
        btnTestAllCacheInter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logView.setText("");
                // Each click builds a new test object for one ad-type string. The strings
                // interstitial, rewardedVideo and banner are the same ones PlacementListBuilder
                // and the runtime placement activity use.
                new AdTypeCacheTest("interstitial").execute();
            }
        });

        Button btnTestAllCacheRV = view.findViewById(R.id.test_cache_all_rv_ad);
        btnTestAllCacheRV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logView.setText("");
                new AdTypeCacheTest("rewardedVideo").execute();
            }
        });

        Button btnTestAllCacheBanner = view.findViewById(R.id.test_cache_all_banner_ad);
        btnTestAllCacheBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logView.setText("");
                new AdTypeCacheTest("banner").execute();
            }
        });

        // The check is needed because EventBus throws if the same subscriber is registered twice,
        // which can happen if the view is created again while still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered with the view in onViewCreated, so the bus lets go of it with the view.
        EventBus.getDefault().unregister(this);
    }
}
