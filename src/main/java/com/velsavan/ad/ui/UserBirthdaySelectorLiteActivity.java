/*
 * Collects a birthday through three spinners for day, month and year, each opening with a blank
 * entry. Every real pick stores a number in selectedDay, selectedMonth or selectedYear and re-runs
 * updateOkButton, which enables OK only for a complete date that exists in the calendar. OK saves
 * the date in the age policy manager and reports it in a set_birthday event. Close and back send
 * the same event with result false, and all three events carry uimode lite.
 */
package com.velsavan.ad.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.R;
import com.velsavan.ad.bi.BiEvent;
import com.velsavan.ad.common.LogTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Activity that presents the lite birthday selector
 */
public class UserBirthdaySelectorLiteActivity extends Activity {
    private final String logTag = "ZAD:" + UserBirthdaySelectorLiteActivity.class.getSimpleName();
    Spinner daySpinner;
    Spinner monthSpinner;
    Spinner yearSpinner;

    TextView dayText;
    TextView monthText;
    TextView yearText;

    Button okButton;

    /**
     * A Spinner reports its initial selection once after its adapter is set, and afterwards only
     * changes of selection. Each list therefore starts with a blank entry that is shown until the
     * user picks (so picking the first value is a change too); these flags swallow the first
     * callback, and the blank entry counts as no pick.
     */
    boolean dayInitialSkip = true;
    boolean monthInitialSkip = true;
    boolean yearInitialSkip = true;

    /**
     * -1 means "not chosen yet". Any positive value counts as chosen, and the OK button stays
     * disabled until all three are positive and the day exists in that month.
     */
    int selectedDay = -1;
    int selectedMonth = -1;
    int selectedYear = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_birthday_selector_dialog);

        daySpinner = findViewById(R.id.birthday_day_spinner);
        monthSpinner = findViewById(R.id.birthday_month_spinner);
        yearSpinner = findViewById(R.id.birthday_year_spinner);

        dayText = findViewById(R.id.birthday_day_spinner_text);
        monthText = findViewById(R.id.birthday_month_spinner_text);
        yearText = findViewById(R.id.birthday_year_spinner_text);


        setupDaySpinner();
        setupMonthSpinner();
        setupYearSpinner();

        okButton = findViewById(R.id.birthday_button_ok);
        // Runs once here while all three values are -1, so OK starts disabled.
        updateOkButton();
    }


    /**
     * Example: year 2021, month 2, day 29 sets the calendar to 1 February 2021, whose maximum is
     * 28, so OK turns off; with 2020 the maximum is 29 and it turns on. The && chain reaches
     * getActualMaximum only when all three values are positive. The set call before it runs
     * regardless, and the default lenient Calendar accepts the -1 values.
     */
    void updateOkButton() {
        Calendar month = Calendar.getInstance();
        // The day is fixed at 1 so the calendar lands in the chosen month. Setting day 31 with
        // February would roll into March and give March's maximum.
        month.set(selectedYear, selectedMonth - 1, 1);
        okButton.setEnabled( (selectedDay > 0) && (selectedMonth > 0) && (selectedYear > 0)
                && selectedDay <= month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    void setupDaySpinner() {
        List<String> days = new ArrayList<>();
        days.add("");
        for(int i = 1; i<= 31; i++) {
            days.add(String.valueOf(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, days);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(dataAdapter);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The skip flag clears on the first callback whatever its position. After that,
                // only the blank at position 0 is ignored, and it leaves the earlier selectedDay
                // in place.
                if(dayInitialSkip || position == 0) {
                    dayInitialSkip = false;
                    return;
                }
                dayText.setText(days.get(position));
                // The list holds decimal strings, so parsing them back gives the day number
                // directly; position 1 gives 1.
                selectedDay = Integer.valueOf(days.get(position));
                updateOkButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Only logs; the stored day and the OK state are unchanged.
                LogTool.e("NNN", "onNothingSelected");
            }
        });
    }

    void setupMonthSpinner() {
        List<String> months = new ArrayList<>();
        months.add("");
        for(int i = 1; i<= 12; i++) {
            months.add(String.valueOf(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, months);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(dataAdapter);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(monthInitialSkip || position == 0) {
                    monthInitialSkip = false;
                    return;
                }
                monthText.setText(months.get(position));
                // As with days, position n holds month n, 1-based. updateOkButton and onOK
                // subtract one to get Calendar's 0-based month.
                selectedMonth = Integer.valueOf(months.get(position));
                updateOkButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogTool.e("NNN", "onNothingSelected");
            }
        });
    }

    void setupYearSpinner() {
        List<String> years = new ArrayList<>();
        years.add("");
        // After the blank entry the list runs from the current year, never below 2019, down to
        // 2019 - 118 = 1901, newest first. With 2019 it holds 119 years.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if(currentYear < 2019) {
            currentYear = 2019;
        }
        // Example: in 2024, index 1 is 2024 and the last entry is 1901, which makes 124 years.
        for(int i = currentYear; i>= 2019- 118; i--) {
            years.add(String.valueOf(i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text, years);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(dataAdapter);
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(yearInitialSkip || position == 0) {
                    yearInitialSkip = false;
                    return;
                }
                yearText.setText(years.get(position));
                // The parsed year goes to Calendar unchanged, since Calendar takes years as they
                // are.
                selectedYear = Integer.valueOf(years.get(position));
                updateOkButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LogTool.e("NNN", "onNothingSelected");
            }
        });
    }

    public void onClose(View view) {
        // Close counts as declining: result false, and the stored birthday is not touched.
        new BiEvent("set_birthday")
                .put("uimode", "lite")
                .put("result", false)
                .put("clickButton", "close")
                .send();
        finish();
    }

    public void onOK(View view) {
        try {
            Calendar calendar = Calendar.getInstance();
            // spinner months are 1-based, Calendar months are 0-based
            calendar.set(selectedYear, selectedMonth - 1, selectedDay);
            Date selectedBirthday = calendar.getTime();
            AdManager.getInstance().getPartnerManager().getAgePolicyManager().setUserBirthday(selectedBirthday);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            String selected = formatter.format(calendar.getTime());
            LogTool.e(logTag, "selected time is: " + selected);
            new BiEvent("set_birthday")
                    .put("uimode", "lite")
                    .put("result", true)
                    .put("clickButton", "ok")
                    .put("birthday", selected)
                    .send();
        } catch (Exception ex) {
            // A failure while saving or sending is only logged; finish still runs, so the screen
            // closes either way.
            LogTool.e(logTag, ex.getMessage());
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed finishes the activity, and this method keeps running, so the
        // event below is still sent.
        super.onBackPressed();

        new BiEvent("set_birthday")
                .put("uimode", "lite")
                .put("result", false)
                .put("clickButton", "back")
                .send();
    }
}
