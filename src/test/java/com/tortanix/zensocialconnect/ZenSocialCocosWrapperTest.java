/*
 * Tests the social sharing bridge ZenSocialCocosWrapper after a full Main launch, with
 * Robolectric's package manager deciding which apps count as installed. share calls
 * shareToPlatform and then polls the engine log for the JS handler that reports the result,
 * returning its name. Platforms are plain ints: per the checks, isInstall for 0 follows
 * com.sina.weibo, isInstall for 1 to 3 follows com.tencent.mm, and an unknown number such as 9
 * fails to share.
 */
package com.tortanix.zensocialconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.prirovik.yummy.Main;

import org.cocos2dx.lib.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ZenSocialCocosWrapperTest {
    /**
     * Shadow of the launched activity's package manager, used by install to add packages for each
     * test.
     */
    private ShadowPackageManager packages;

    @Before
    public void launchGame() {
        // Every test starts from a launched Main, since the launch is what configures the
        // platforms.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        packages = shadowOf(main.getPackageManager());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
    }

    /** Shares as the game does and returns the JS handler the result reached. */
    static String share(int platform) throws InterruptedException {
        EngineLog.clear();
        ZenSocialCocosWrapper.shareToPlatform(platform, "#test# share", null);
        return awaitJsResult();
    }

    public static String awaitJsResult() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about 5 s, because the result can arrive from
        // another thread; null means no handler was reached.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String js : EngineLog.argsOf("evalString")) {
                // The handler name starts at index 11, just after "if (typeof ", and ends at the
                // next space, so "if (typeof onZenSocialSharedSuccess ..." gives
                // onZenSocialSharedSuccess.
                if (js.startsWith("if (typeof onZenSocialShared")) return js.substring(11, js.indexOf(' ', 11));
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void launchConfiguresEveryPlatformFromTheAsset() throws Exception {
        install("com.sina.weibo");
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        // Platforms 0, 1, 2 and 4 succeed once all three packages are present; 3 is left out here.
        for (int platform : new int[]{0, 1, 2, 4}) {
            assertEquals("platform " + platform, "onZenSocialSharedSuccess", share(platform));
        }
    }

    @Test
    public void missingAppOrUnknownPlatformFails() throws Exception {
        assertEquals("onZenSocialSharedFailed", share(4));
        install("com.tencent.mm");
        // Platform 3 fails even with com.tencent.mm installed.
        assertEquals("onZenSocialSharedFailed", share(3));
        assertEquals("onZenSocialSharedFailed", share(9));
    }

    @Test
    public void installAndSupportAnswerFromTheDevice() throws Exception {
        assertFalse(ZenSocialCocosWrapper.isInstall(1));
        ComponentName sendImage = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareImage");
        packages.addActivityIfNotPresent(sendImage);
        packages.addIntentFilterForActivity(sendImage, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        for (int wechat = 1; wechat <= 3; wechat++) {
            assertTrue(ZenSocialCocosWrapper.isInstall(wechat));
            assertTrue(ZenSocialCocosWrapper.isSupport(wechat));
        }
        assertFalse(ZenSocialCocosWrapper.isInstall(0));
        install("com.sina.weibo");
        assertTrue(ZenSocialCocosWrapper.isInstall(0));
        // Platform 0 is installed yet not supported, so the two checks answer separately.
        assertFalse(ZenSocialCocosWrapper.isSupport(0));
        assertFalse(ZenSocialCocosWrapper.isSupport(4));
    }
}
