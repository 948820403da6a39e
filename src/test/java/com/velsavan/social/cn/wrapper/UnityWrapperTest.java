/*
 * Checks the social share wrapper from a Robolectric activity. Before init, its install and
 * support queries give false even with the package installed. After init, a share reports to the
 * listener. The record helper tags each result with its thread: the bare "success" and "failed"
 * strings expected here show the callbacks ran off the main thread. The share helper starts a
 * share and then alternately drains the main looper and polls for a result.
 */
package com.velsavan.social.cn.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.prirovik.yummy.Main;
import com.velsavan.social.cn.SocialShareListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
    /**
     * Listener callbacks add here from whichever thread they run on; the blocking queue lets the
     * test thread wait for them with a timeout.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    private void record(String result) {
        // The suffix added when this is true makes an assertEquals against the bare word fail if a
        // callback ran on the main looper's thread.
        boolean onMain = Thread.currentThread() == Looper.getMainLooper().getThread();
        results.add(result + (onMain ? " on main thread" : ""));
    }

    private String share(int platform) throws InterruptedException {
        UnityWrapper.shareToPlatform(platform, "#test# share", null);
        String result = null;
        // Up to 500 rounds of a 10 ms poll, so about 5 seconds at most; if nothing arrives the
        // result stays null and the caller's assertEquals fails.
        for (int i = 0; i < 500 && result == null; i++) {
            // Runs whatever is queued on the main looper before each poll, so work routed through
            // it can reach the listener.
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(10, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    @Test
    public void refusesBeforeInitThenReportsToTheListenerOnItsOwnThread() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(main.getPackageManager()).installPackage(wechat);
        // Refused before init: false even though the package was installed just above.
        assertFalse(UnityWrapper.isInstall(1));
        assertFalse(UnityWrapper.isSupport(1));

        UnityWrapper.init(main, true, new SocialShareListener() {
            @Override
            public void shareSuccessCallback() {
                record("success");
            }

            @Override
            public void shareFailedCallback() {
                record("failed");
            }
        });
        // Drains the main looper so work queued by init is done before isInstall is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UnityWrapper.isInstall(2));
        assertEquals("success", share(2));
        assertEquals("failed", share(0));
    }
}
