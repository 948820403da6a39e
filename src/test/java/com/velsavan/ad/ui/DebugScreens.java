package com.velsavan.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prirovik.yummy.Main;
import com.velsavan.ad.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Shared steps of the debug-screen tests: launch the game, follow started screens, find rows. */
public class DebugScreens {
    /** Launches Main as a debug build, so the SDK runs outside production. */
    public static Main launchDebugMain() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    public static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Builds the screen that the activity from started last, after checking it is a cls. */
    public static <T extends Activity> T open(Activity from, Class<T> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The list of the debug screen's tab (a RuntimeFragment or ConfigFragment), with its rows laid out. */
    public static ListView tabList(ZenAdDebugActivity debug, Class<? extends Fragment> tab) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : debug.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == tab) {
                ListView list = f.getView().findViewById(R.id.content_list);
                shadowOf(list).populateItems();
                return list;
            }
        }
        throw new AssertionError(tab + " not shown");
    }

    /** The row showing the placement slot under the ad type header adType, or -1. */
    public static int row(ListView list, String adType, String slot) {
        shadowOf(list).populateItems();
        String type = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.listitem_title);
            TextView title = list.getChildAt(i).findViewById(R.id.listitem_placement_title);
            if (header != null) type = header.getText().toString();
            if (title != null && adType.equals(type) && slot.equals(title.getText().toString())) return i;
        }
        return -1;
    }
}
