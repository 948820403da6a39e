/*
 * Robolectric tests for ZNativeUtil's mail intent and GDPR dialog. Dialog button presses reach the
 * game as evalString calls, which click() reads back from EngineLog. The dialog is kept in the
 * static field gdprDialog and reused across calls, so the test clears that field by reflection to
 * get a freshly built dialog.
 */
package com.norrolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prirovik.yummy.Main;

import org.cocos2dx.lib.EngineLog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZNativeUtilTest {
    private static final String POLICY_URL = "https://example.com/privacy";

    /**
     * The UI-thread variant posts its work to the main looper, so idle() must run before the
     * dialog exists.
     */
    private static MaterialDialog showGdpr(String cancelText) {
        ZNativeUtil.showGDPRDialogInUIThread("Privacy", "We use your data", "Policy", POLICY_URL, "Accept", cancelText);
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Clicks the dialog's button and returns the JS events the game received. */
    private static List<String> click(MaterialDialog dialog, DialogAction action) {
        // Clearing first makes get(0) on the result the event from this click.
        EngineLog.clear();
        dialog.getActionButton(action).performClick();
        // The resulting evalString is also posted to the main looper, so the looper is idled
        // before reading the log.
        shadowOf(Looper.getMainLooper()).idle();
        return EngineLog.argsOf("evalString");
    }

    @Test
    public void sendEmailOpensTheMailAppWithTheVersionedSubject() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Success returns true; the subject is suffixed with "(Android 4)".
        assertTrue(ZNativeUtil.sendEmail("help@example.com", "Help", "Stuck"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Help(Android 4)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Stuck", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(main.getApplication()).checkActivities(true);
        // With no mail app resolvable, sendEmail returns false instead of throwing.
        assertFalse(ZNativeUtil.sendEmail("help@example.com", "Help", "Stuck"));
    }

    @Test
    public void gdprDialogReportsThePlayersChoice() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ZNativeUtil.showGDPRDialog(null, "We use your data", "Policy", POLICY_URL, "Accept", "Later");
        // A null title shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        // A blank cancel text (" ") hides the negative button.
        MaterialDialog dialog = showGdpr(" ");
        assertTrue(dialog.isShowing());
        assertEquals("Privacy", dialog.getTitleView().getText().toString());
        assertEquals("We use your data", dialog.getContentView().getText().toString());
        assertEquals(View.GONE, dialog.getActionButton(DialogAction.NEGATIVE).getVisibility());

        // The neutral button reports the event and opens the policy URL, but it leaves the dialog
        // showing.
        assertTrue(click(dialog, DialogAction.NEUTRAL).get(0).contains("onTortaNixEvent(\"game_privacy_opened\", {})"));
        assertEquals(POLICY_URL, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
        showGdpr(" ");
        // Calling again while the dialog is up does not build or show a second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        assertTrue(click(dialog, DialogAction.POSITIVE).get(0).contains("onTortaNixEvent(\"game_privacy_accepted\", {})"));
        assertFalse(dialog.isShowing());

        // The dialog is built once; a fresh one gets a cancel button for a non-blank text.
        Field built = ZNativeUtil.class.getDeclaredField("gdprDialog");
        built.setAccessible(true);
        // Clearing the static field makes the next call build a new dialog with the new cancel
        // text.
        built.set(null, null);
        dialog = showGdpr("Later");
        assertEquals("Later", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        assertTrue(click(dialog, DialogAction.NEGATIVE).get(0).contains("onTortaNixEvent(\"game_privacy_cancelled\", {})"));
        assertFalse(dialog.isShowing());
    }
}
