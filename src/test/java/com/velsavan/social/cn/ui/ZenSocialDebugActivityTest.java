/*
 * Opens the social debug screen through the Cocos wrapper, registers two share-target packages,
 * and presses each share button, checking the script-side result from awaitJsResult and the
 * screenshot written to the external cache directory. Then hands activity results to the debug
 * screen and to Main and looks for both in the SDK's log. Last, it checks that WXEntryActivity
 * finishes on setup and that the close button finishes the debug screen.
 */
package com.velsavan.social.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.tortanix.zensocialconnect.ZenSocialCocosWrapperTest.awaitJsResult;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.prirovik.yummy.Main;
import com.prirovik.yummy.wxapi.WXEntryActivity;
import com.tortanix.zensocialconnect.ZenSocialCocosWrapper;
import com.velsavan.social.R;

import org.cocos2dx.lib.EngineLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZenSocialDebugActivityTest {
    /**
     * Starts WXEntryActivity for a result with the given request code, then answers it with
     * RESULT_OK and no data so the activity's onActivityResult runs.
     */
    private static void receiveResult(Activity activity, int requestCode) {
        Intent request = new Intent(activity, WXEntryActivity.class);
        activity.startActivityForResult(request, requestCode);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void buttonsShareScreenshotsAndResultsReachTheShareSdk() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ZenSocialCocosWrapper.showDebugView();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ZenSocialDebugActivity.class.getName(), opened.getComponent().getClassName());
        ZenSocialDebugActivity debug = Robolectric.buildActivity(ZenSocialDebugActivity.class, opened).setup().get();
        // These packages are installed on the debug screen's package manager before any button is
        // pressed.
        for (String app : new String[]{"com.sina.weibo", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(debug.getPackageManager()).installPackage(info);
        }

        File shot = new File(debug.getExternalCacheDir(), "zen_social_test.jpg");
        int[] buttons = {R.id.social_debug_share_sina, R.id.social_debug_share_wechat_session,
                R.id.social_debug_share_wechat_timeline, R.id.social_debug_share_qq};
        // The first three buttons must report success and the fourth failure, matched by index
        // with buttons.
        String[] expected = {"onZenSocialSharedSuccess", "onZenSocialSharedSuccess",
                "onZenSocialSharedSuccess", "onZenSocialSharedFailed"};
        for (int i = 0; i < buttons.length; i++) {
            // Deleting the file and clearing the engine log before each press ensures the
            // screenshot and result checked belong to that press.
            shot.delete();
            EngineLog.clear();
            debug.findViewById(buttons[i]).performClick();
            assertEquals("button " + i, expected[i], awaitJsResult());
            Bitmap image = BitmapFactory.decodeFile(shot.getPath());
            assertNotNull("button " + i, image);
            // The screenshot has the decor view's width, so it captures the whole window.
            assertEquals(debug.getWindow().getDecorView().getWidth(), image.getWidth());
        }

        receiveResult(debug, 7);
        receiveResult(main, 8);
        List<String> sdkLog = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMConfigure")) sdkLog.add(item.msg);
        // -1 is RESULT_OK, and data is null because receiveResult passed none.
        assertTrue(sdkLog.toString(), sdkLog.contains("onActivityResult request 7, result -1, data null"));
        assertTrue(sdkLog.toString(), sdkLog.contains("onActivityResult request 8, result -1, data null"));

        // The entry activity finishes during its own setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        debug.findViewById(R.id.social_debug_close).performClick();
        // The close button finishes the debug screen.
        assertTrue(debug.isFinishing());
    }
}
