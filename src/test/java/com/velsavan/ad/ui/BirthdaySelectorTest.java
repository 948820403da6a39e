/*
 * Drives each birthday selector variant from the game activity: first the wrapper's checks, then
 * the portrait, landscape and lite screens that AdManager starts, each built from the intent Main
 * started through DebugScreens.open. The stored need-check flag in the ad preferences links the
 * wrapper call to the portrait selector. A local BI server collects the events, and its URL is set
 * as a system property before Main is built. The last part recreates a portrait screen while its
 * date picker is open, to check the picked date reaches the rebuilt screen.
 */
package com.velsavan.ad.ui;

import static com.velsavan.ad.ui.DebugScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.prirovik.yummy.Main;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.LocalServers;
import com.velsavan.servers.BiServer;
import com.velsavan.wrapper.WrapperBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BirthdaySelectorTest {
    /**
     * Reads the persisted flag straight from the ad preferences, defaulting to false when the key
     * was never written, so the assertions see what was stored.
     */
    static boolean needCheckStored() {
        return AdConfigManager.getInstance().getAdPreferences().getBoolean("com.zenad.store.needcheckgoogleagepolicy", false);
    }

    @Test
    public void selectorsStoreAPickedDateOrCloseAndFinish() throws Exception {
        // Port 0 lets the system pick a free port, and the property is set before Main is built so
        // the events sent later in the test reach this server.
        BiServer bi = BiServer.start(0);
        System.setProperty("biServerUrl", bi.getUrl());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The CN age policy always has a birthday, so the game's checks show nothing.
        WrapperBase.checkAndShowUserBirthdaySelector(true);
        WrapperBase.checkAndShowUserBirthdaySelectorLite();
        // Idling runs anything the two checks posted; no started activity afterwards means neither
        // check showed a selector.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Turning the check off must also reach the preferences, where needCheckStored then reads
        // false.
        WrapperBase.setNeedCheckGoogleAgePolicy(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(needCheckStored());

        // Asking for the portrait selector (false) writes the stored flag back to true.
        AdManager.getInstance().showUserBirthdaySelector(false);
        assertTrue(needCheckStored());
        UserBirthdaySelectorPortraitActivity portrait = open(main, UserBirthdaySelectorPortraitActivity.class);
        EditText input = portrait.findViewById(R.id.input_birthday);
        ViewGroup screen = (ViewGroup) input.getParent();
        // The last child of the input's parent is the OK button; with the field still empty it
        // opens the date picker instead of finishing.
        screen.getChildAt(screen.getChildCount() - 1).performClick();   // OK without a date opens the picker
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(portrait.isFinishing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the field reads 2001-05-09.
        picker.updateDate(2001, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001-05-09", input.getText().toString());
        // The same OK button, now with a date in the field, finishes the screen.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        assertTrue(portrait.isFinishing());

        // Passing true asks for the landscape variant, which requests sensor landscape
        // orientation.
        AdManager.getInstance().showUserBirthdaySelector(true);
        UserBirthdaySelectorLandscapeActivity landscape = open(main, UserBirthdaySelectorLandscapeActivity.class);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, landscape.getRequestedOrientation());
        ((ViewGroup) landscape.findViewById(R.id.input_birthday).getParent()).getChildAt(0).performClick();   // X
        // The first child of the input's parent is the close control, which finishes the screen
        // without a date.
        assertTrue(landscape.isFinishing());

        AdManager.getInstance().showUserBirthdaySelectorLite();
        UserBirthdaySelectorLiteActivity lite = open(main, UserBirthdaySelectorLiteActivity.class);
        // OK starts disabled and is enabled only once all three spinners have reported a
        // selection.
        assertFalse(lite.findViewById(R.id.birthday_button_ok).isEnabled());
        // The first values, shown before any pick, count once picked (a Spinner calls back only
        // on a change of selection, as on a device).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The year spinner is set to the current year and month and day to "1"; getPosition looks
        // up each value's index in the spinner's string adapter.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        for (int id : new int[]{R.id.birthday_year_spinner, R.id.birthday_month_spinner, R.id.birthday_day_spinner}) {
            Spinner spinner = lite.findViewById(id);
            spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(id == R.id.birthday_year_spinner ? year : "1"));
            // Idling after each setSelection delivers that spinner's selection callback before the
            // next one is set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(lite.findViewById(R.id.birthday_button_ok).isEnabled());
        lite.findViewById(R.id.birthday_button_ok).performClick();
        assertTrue(lite.isFinishing());
        // The lite selector reports the birthday as an ISO time in GMT.
        LocalServers.await(() -> bi.getEvents().toString().contains("\"uimode\":\"lite\""));
        // The pattern needs a date, a T, a time and a trailing Z with no fractional seconds; the
        // full event text is the failure message.
        assertTrue(bi.getEvents().toString(), bi.getEvents().toString().matches(".*\"birthday\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ\".*"));

        AdManager.getInstance().showUserBirthdaySelectorLite();
        lite = open(main, UserBirthdaySelectorLiteActivity.class);
        // A back press closes the lite screen without a pick.
        lite.onBackPressed();
        assertTrue(lite.isFinishing());

        // A picker restored with a rotated screen hands the date to the new screen.
        ActivityController<UserBirthdaySelectorPortraitActivity> rotated =
                Robolectric.buildActivity(UserBirthdaySelectorPortraitActivity.class).setup();
        // Passing a null view opens the date picker without a click; recreate then rebuilds the
        // activity with the dialog restored.
        rotated.get().onEditDate(null);
        shadowOf(Looper.getMainLooper()).idle();
        rotated.recreate();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the restored picker must fill the rebuilt activity's field, not the field of
        // the destroyed one.
        assertFalse(((EditText) rotated.get().findViewById(R.id.input_birthday)).getText().toString().isEmpty());
    }
}
