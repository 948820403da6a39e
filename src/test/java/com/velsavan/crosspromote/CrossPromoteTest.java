/*
 * Covers the cross-promote path: PromoteManager's store keeps one WebView per URL, loaded ahead of
 * time, and showing the ad starts CrossPromoteActivity only after that page finished loading; the
 * activity then puts that same WebView into its container. The page helper reads the store's
 * private pages map by reflection, so a rename or type change of that field breaks it. A second
 * test loads a page that fails, which stays unloaded until a new load finishes. A third covers the
 * link bridge, which starts a VIEW intent or logs when no activity can take it.
 */
package com.velsavan.crosspromote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.crosspromote.cache.PromoteManager;
import com.velsavan.crosspromote.cache.PromoteStore;
import com.velsavan.crosspromote.cache.WebLinkBridge;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoteTest {

    /**
     * The store is keyed by URL, so this must be the exact page URL Main's setup starts loading.
     */
    private static final String URL = "https://promo.example/sample/index.html";

    @SuppressWarnings("unchecked")
    private static WebView page(Object store, String url) throws Exception {
        Field pages = PromoteStore.class.getDeclaredField("pages");
        pages.setAccessible(true);
        return ((Map<String, WebView>) pages.get(store)).get(url);
    }

    @Test
    public void promoPageOpensOnceLoadedAndCloses() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The manager's private store field is read the same way, to reach the page Main's setup
        // already began loading.
        Field store = PromoteManager.class.getDeclaredField("store");
        store.setAccessible(true);
        WebView page = page(store.get(PromoteManager.getInstance(main)), URL);
        assertEquals(URL, shadowOf(page).getLastLoadedUrl());

        // Not loaded yet: only the warning, nothing opens
        AdManager.getInstance().showCrossPromoteAd();
        // get(0) takes the first message under the manager's tag, so it must be the not-ready
        // warning.
        assertTrue(ShadowLog.getLogsForTag("ZAD:CrossPromoteManager").get(0).msg.contains("not yet ready"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Robolectric does not load pages, so the client's finish callback is called directly to
        // mark the page loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, URL);
        AdManager.getInstance().showCrossPromoteAd();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CrossPromoteActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CrossPromoteActivity> cp = Robolectric.buildActivity(CrossPromoteActivity.class, intent).setup();
        ViewGroup container = cp.get().findViewById(R.id.cp_container);
        // assertSame proves the store's own WebView is shown rather than a new one.
        assertSame(page, container.getChildAt(0));
        assertTrue(shadowOf(page).getJavascriptInterface("WebLinkBridge") instanceof WebLinkBridge);
        // While the page is on screen the manager reports not ready, so it cannot be shown a
        // second time.
        assertFalse(CrossPromoteManager.getInstance().isReady());

        cp.get().onClose(null);
        assertTrue(cp.get().isFinishing());
        // Driving the activity to destroy and idling detaches the WebView from the container and
        // makes the manager ready again.
        cp.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getParent());
        assertTrue(CrossPromoteManager.getInstance().isReady());
    }

    @Test
    public void failedPageIsNotShownUntilLoadedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoteStore store = new PromoteStore(activity);
        store.load("https://promo.example/b");
        WebView page = page(store, "https://promo.example/b");
        // An error callback before onPageFinished marks this load failed, so the finish that
        // follows does not count.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", "https://promo.example/b");
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://promo.example/b");
        assertFalse(store.isLoaded("https://promo.example/b"));

        // A fresh load clears the failure, and the next finish marks the page loaded.
        store.load("https://promo.example/b");
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://promo.example/b");
        assertTrue(store.isLoaded("https://promo.example/b"));
        FrameLayout container = new FrameLayout(activity);
        // Once shown in a container the page is no longer available for another show.
        store.show("https://promo.example/b", container);
        assertFalse(store.isAvailable("https://promo.example/b"));
    }

    @Test
    public void linkOpensOrIsLoggedWhenNoAppCan() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebLinkBridge bridge = new WebLinkBridge(activity);
        // openLink starts an ACTION_VIEW intent for the given URI with the BROWSABLE category.
        bridge.openLink("market://details?id=g1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=g1", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        // With checkActivities on, starting an activity no installed app can handle throws; the
        // bridge logs instead, and nothing is started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.openLink("market://details?id=g2");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The expected text is the third message under the bridge's tag, with the link joined to
        // the words without a space.
        assertEquals("Failed to open linkmarket://details?id=g2",
                ShadowLog.getLogsForTag("ZAD:WebLinkBridge").get(2).msg);
    }
}
