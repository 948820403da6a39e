/*
 * Full-screen birthday prompt that shows the host app's icon and a read-only date field. A date is
 * chosen through DatePickerFragment, whose dialog opens on the stored birthday and allows no
 * future day. The choice comes back to onDateSelected, which keeps it in selectedBirthday and
 * shows it as yyyy-MM-dd. OK saves that date in the age policy manager and sends a set_birthday
 * event. Close and back send the same event with result false, and every event carries uimode
 * fullscreen and isLandscape.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.common.LogTool;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class UserBirthdaySelectorPortraitActivity extends AppCompatActivity {
    private final String logTag = "ZAD:" + UserBirthdaySelectorPortraitActivity.class.getSimpleName();

    EditText birthdayInput;
    ImageView appIcon;

    Date selectedBirthday;
    protected boolean isLandscape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birthday_selector);

        birthdayInput = findViewById(R.id.input_birthday);
        // Not focusable, so no keyboard opens and the text only changes through onDateSelected.
        birthdayInput.setFocusable(false);

        appIcon = findViewById(R.id.app_icon);
        // The icon is loaded through the activity AdManager holds, not through this one.
        appIcon.setImageDrawable(loadAppIcon(AdManager.getInstance().getActivity()));

        // Used only as a field of the set_birthday events.
        isLandscape = false;
    }

    public Drawable loadAppIcon(Activity activity) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        return  applicationInfo.loadIcon(activity.getPackageManager());
    }

    /**
     * DatePicker and Calendar both count months from 0, so the values pass through unchanged. set
     * keeps the current time of day in the returned Date.
     */
    public static Date getDateFromPicker(DatePicker datePicker){
        int day = datePicker.getDayOfMonth();
        int month = datePicker.getMonth();
        int year =  datePicker.getYear();

        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);

        return calendar.getTime();
    }

    public void onEditDate(View view) {
        showDatePicker();
    }

    private void showDatePicker() {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setHost(this);
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    public void onDateSelected(DatePicker view, int year, int month, int dayOfMonth) {
        // The date is read back from the picker view; the year, month and day arguments go unused.
        selectedBirthday = getDateFromPicker(view);
        // This pattern is only for display in the field; the stored value stays a full Date.
        Format format = new SimpleDateFormat("yyyy-MM-dd");
        birthdayInput.setText(format.format(selectedBirthday));
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Set through setHost before show. onDateSet forwards to the fragment's activity instead,
         * which a fragment recreated after a rotation or a process restore also has.
         */
        UserBirthdaySelectorPortraitActivity owner;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the stored user birthday as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            // The picker opens on the birthday the age policy manager currently holds.
            calendar.setTime(AdManager.getInstance().getPartnerManager().getAgePolicyManager().getUserBirthday());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog =  new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog, this, year, month, day);
            dialog.setTitle(R.string.select_birthday_title);
            // The maximum date is now, so no future day can be chosen.
            dialog.getDatePicker().setMaxDate(new Date().getTime());

            return dialog;
        }

        public void setHost(UserBirthdaySelectorPortraitActivity activity) {
            owner = activity;
        }

        /**
         * The cast requires the hosting activity to be a UserBirthdaySelectorPortraitActivity.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ((UserBirthdaySelectorPortraitActivity) getActivity()).onDateSelected(view, year, month, day);
        }
    }


    public void onClose(View view) {
        // Close counts as declining: result false, and the stored birthday is left as it was.
        new BiEvent("set_birthday")
                .put("uimode", "fullscreen")
                .put("isLandscape", isLandscape)
                .put("result", false)
                .put("clickButton", "close")
                .send();
        finish();
    }

    public void onOK(View view) {
        // With nothing chosen, OK reopens the picker instead of saving or closing.
        if(selectedBirthday == null) {
            showDatePicker();
            return;
        }
        try {
            AdManager.getInstance().getPartnerManager().getAgePolicyManager().setUserBirthday(selectedBirthday);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The GMT string only goes to the log. The event's birthday field uses Date.toString,
            // which is rendered in the device's default time zone.
            String selected = formatter.format(selectedBirthday);
            LogTool.e(logTag, "selected time is: " + selected);

            new BiEvent("set_birthday")
                    .put("uimode", "fullscreen")
                    .put("isLandscape", isLandscape)
                    .put("result", true)
                    .put("clickButton", "ok")
                    .put("birthday", selectedBirthday.toString())
                    .send();

        } catch (Exception ex){
            // Failures are only logged; finish runs after the catch, so the screen closes either
            // way.
            LogTool.e(logTag, ex.getMessage());
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed finishes the activity, and the event below is still sent
        // afterwards.
        super.onBackPressed();

        new BiEvent("set_birthday")
                .put("uimode", "fullscreen")
                .put("isLandscape", isLandscape)
                .put("result", false)
                .put("clickButton", "back")
                .send();
    }
}
