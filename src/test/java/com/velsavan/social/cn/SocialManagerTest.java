/*
 * Checks that a share reports failure to the listener both before SocialManager is initialized and
 * after init with an activity whose assets lack the social config. The listener records each
 * result in order, so the joined list must show two failures and no success.
 */
package com.velsavan.social.cn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialManagerTest {

    /** A game activity whose assets hold no social_config.json. */
    public static class NoConfigActivity extends Activity {
        /**
         * System assets hold none of the game's files, so the social config cannot be found.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void shareFailsBeforeInitAndWithoutConfig() {
        final List<String> results = new ArrayList<>();
        SocialManager manager = SocialManager.getInstance();
        manager.setShareListener(new SocialShareListener() {
            @Override
            public void shareSuccessCallback() {
                results.add("success");
            }

            @Override
            public void shareFailedCallback() {
                results.add("failed");
            }
        });
        // Before init the share can only fail, giving the first entry.
        manager.shareToPlatform(0, "#test# share", null);

        Activity game = Robolectric.buildActivity(NoConfigActivity.class).setup().get();
        // Installing the share target's package means the app counts as present, leaving the
        // missing config as the cause of the second failure.
        PackageInfo sina = new PackageInfo();
        sina.packageName = "com.sina.weibo";
        shadowOf(game.getPackageManager()).installPackage(sina);
        manager.init(game, false);
        manager.shareToPlatform(0, "#test# share", null);
        // Idling delivers the second failure callback, which can arrive through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[failed, failed]", results.toString());
    }
}
