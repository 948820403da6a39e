/*
 * Checks the notch queries on a plain activity, which reports no notch and a height of 0, and with
 * a null activity, which also gives false and 0 and logs a message under the core tag. Then asks
 * NotchTool to start its notch screen, builds that screen from the captured intent and reads the
 * text it places as the first child of its content view.
 */
package com.velsavan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsavan.core.ui.ZenCoreNotchActivity;
import com.velsavan.core.wrapper.UnityWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotchToolTest {
    @Test
    public void notchFactsAnswerAndShowOnTheNotchScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(UnityWrapper.hasNotchScreen(game));
        assertEquals(0, UnityWrapper.getNotchHeight(game));
        assertFalse(UnityWrapper.hasNotchScreen(null));
        assertEquals(0, NotchTool.getNotchHeight(null));
        List<String> logged = new ArrayList<>();
        // Collecting every message under the tag lets both null-activity messages be found
        // whatever order they came in.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZCORE:")) logged.add(item.msg);
        assertTrue(logged.contains("Invoke hasNotchScreen failed with empty activity."));
        assertTrue(logged.contains("Try to getNotchHeight failed with empty activity."));

        NotchTool.showNotchActivity(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(ZenCoreNotchActivity.class.getName(), intent.getComponent().getClassName());
        ZenCoreNotchActivity screen = Robolectric.buildActivity(ZenCoreNotchActivity.class, intent).setup().get();
        // Idling first lets any work the screen posted finish before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView facts = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Both facts come as lines joined by a newline, with the same values the queries returned
        // above.
        assertEquals("hasNotchScreen: false\nnotchHeight: 0", facts.getText().toString());
    }
}
