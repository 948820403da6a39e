/*
 * Feeds links to Main and checks, through EngineLog's record of engine calls, what reaches the
 * game engine. A VIEW intent with a URI, given to onActivityResult or handleOpenURL, or a
 * notification bundle in the launch intent, leads to openAppByRewardKey for a non-empty rk and to
 * setUrlParameters with the parameters as JSON. Those engine calls are posted to the main looper,
 * so each check clears the log first and idles before reading it.
 */
package com.prirovik.yummy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.cocos2dx.lib.EngineLog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainLinksTest {
    /**
     * EngineLog is read and cleared through static calls, so each test is cleared before it starts
     * and earlier entries can't reach its assertions.
     */
    @Before
    public void clearEngine() {
        EngineLog.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deepLinkReachesTheEngine() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Launch itself may log engine calls; clearing here leaves only what the link produces.
        EngineLog.clear();
        main.onActivityResult(1, Activity.RESULT_OK,
                new Intent(Intent.ACTION_VIEW, Uri.parse("yummy://open?rk=R7&src=mail&src=sms")));
        idle();
        // The repeated src keeps only its first value, mail, and the JSON follows query order: rk,
        // then src.
        assertEquals(Arrays.asList("openAppByRewardKey(R7)", "setUrlParameters({\"rk\":\"R7\",\"src\":\"mail\"})"),
                EngineLog.calls());

        // An empty reward key opens nothing; the parameters are still stored.
        EngineLog.clear();
        // handleOpenURL still answers true for this VIEW intent with a URI, even though the empty
        // rk opens nothing.
        assertTrue(main.handleOpenURL(new Intent(Intent.ACTION_VIEW, Uri.parse("yummy://open?rk=&a=1"))));
        idle();
        assertEquals(Collections.singletonList("setUrlParameters({\"rk\":\"\",\"a\":\"1\"})"), EngineLog.calls());

        // A null intent (a result without data), another action or a VIEW without a URI is not a link.
        EngineLog.clear();
        // A cancelled result with a null intent must not throw and must log nothing.
        main.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertFalse(main.handleOpenURL(null));
        assertFalse(main.handleOpenURL(new Intent(Intent.ACTION_SEND, Uri.parse("yummy://open?rk=X"))));
        assertFalse(main.handleOpenURL(new Intent(Intent.ACTION_VIEW)));
        idle();
        assertTrue(EngineLog.calls().isEmpty());
    }

    @Test
    public void notificationAtColdStartOpensItsRewardKey() {
        Bundle push = new Bundle();
        push.putString("rk", "DAILY");
        EngineLog.clear();
        Robolectric.buildActivity(Main.class, new Intent().putExtra("notification", push)).setup();
        idle();
        // The extra is a Bundle, not a URI, yet its rk follows the same route: one open call with
        // DAILY and the bundle's keys as JSON.
        assertEquals(Collections.singletonList("DAILY"), EngineLog.argsOf("openAppByRewardKey"));
        assertEquals(Collections.singletonList("{\"rk\":\"DAILY\"}"), EngineLog.argsOf("setUrlParameters"));
    }
}
