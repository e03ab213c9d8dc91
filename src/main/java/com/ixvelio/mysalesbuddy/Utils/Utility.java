/*
 * Static helpers for a connectivity check, en-IN dates in dd/MM/yyyy form, compact date keys built
 * from a Calendar, first-run or upgrade detection, a Material date picker that fills an EditText,
 * and rounding. The key helpers chain: getCurrentYearMonthDate appends a zero-padded day to
 * getCurrentYearMonth, which appends a zero-padded month to getCurrentFullYear.
 * isIntroScreenRequired both reads and overwrites a stored version code, so its answer depends on
 * earlier calls.
 */
package com.ixvelio.mysalesbuddy.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.ixvelio.mysalesbuddy.BuildConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {
    /**
     * Returns false when the connectivity service is unavailable or there is no active network; a
     * network that is still connecting counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = null;
        boolean isConnected = false;
        if(cm != null) {
            netInfo = cm.getActiveNetworkInfo();
            isConnected = netInfo != null && netInfo.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * A new formatter is built on every call because SimpleDateFormat holds mutable state, so the
     * UTC zone set in the picker listener never leaks into other callers.
     */
    public static SimpleDateFormat getSDF(){
        return new SimpleDateFormat("dd/MM/yyyy", new Locale("en", "IN"));
    }

    /**
     * The Calendar is set to the current moment in the default time zone; the en-IN locale affects
     * week rules, not the zone.
     */
    public static Calendar getCalendar(){
         return Calendar.getInstance(new Locale("en", "IN"));
    }

    public static String getCurrentDate(){
        final Calendar calendar = Utility.getCalendar();
        SimpleDateFormat sdf = Utility.getSDF();
        return sdf.format(calendar.getTime());
    }

    public static String getCurrentFullYear(Calendar calendar){
        int year = calendar.get(Calendar.YEAR);
        return String.valueOf(year);
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1; padding keeps the month at two characters, e.g.
     * index 8 becomes 9 and then "09", so keys have a fixed width.
     */
    public static String getCurrentYearMonth(Calendar calendar){
        int month = calendar.get(Calendar.MONTH);
        month = month + 1;

        String strMonth = "";
        if(month < 10){
            strMonth = strMonth.concat("0");
        }

        strMonth = strMonth.concat(String.valueOf(month));

        return Utility.getCurrentFullYear(calendar).concat(strMonth);
    }

    /**
     * Calendar.DATE is the day of the month (1 to 31), padded like the month, so a four-digit year
     * yields an eight-character yyyyMMdd-shaped key.
     */
    public static String getCurrentYearMonthDate(Calendar calendar){
        int date = calendar.get(Calendar.DATE);
        String strDate = "";
        if(date < 10){
            strDate = strDate.concat("0");
        }
        strDate = strDate.concat(String.valueOf(date));
        return Utility.getCurrentYearMonth(calendar).concat(strDate);
    }

    /**
     * Every call stores the current version code, so only the first call after an install, a data
     * clear or an upgrade returns true. A lower code than the stored one matches no branch and
     * returns false, and that lower code is then stored.
     */
    public static boolean isIntroScreenRequired(Context context){
        // Get the value from shared preferences to determine if it is the first run of your app
        // or if you should show the Application Intro screens or "What's New"
        boolean isIntroScreenRequired = false;
        int appNewVersionCode = BuildConfig.VERSION_CODE;

        SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // -1 is the default when no code has been stored yet, which the branches below treat as a
        // new install.
        int previousVersionCode = prefs.getInt("version_code", -1);

        // Check for first run or upgrade
        if (appNewVersionCode == previousVersionCode) {
            // This is just a normal run - Must be same version
            isIntroScreenRequired = false;
        } else if (previousVersionCode == -1) {
            // This is a new install (or the user cleared the shared preferences)
            isIntroScreenRequired = true;
        } else if (appNewVersionCode > previousVersionCode) {
            // This is an upgrade
            isIntroScreenRequired = true;
        }

        // Update the shared preferences with the current version code
        prefs.edit().putInt("version_code", appNewVersionCode).apply();

        return isIntroScreenRequired;
    }

    /**
     * The picker is shown immediately, and the listener writes the chosen day into editText.
     * setCalendarConstraints is a plain setter, so when both flags are true the second call
     * replaces the first and only the end-date validator applies.
     */
    public static void getDatePicker(final EditText editText, String title, boolean isLimitStartRequired, boolean isLimitEndRequired, FragmentManager fragmentManager){
        Calendar tempCalendar = getCalendar();

        MaterialDatePicker.Builder<Long> dpBuilder = MaterialDatePicker.Builder.datePicker();
        if(isLimitStartRequired) {
            dpBuilder.setCalendarConstraints(
                    new CalendarConstraints.Builder()
                            .setValidator(new MyStartDateValidator(tempCalendar.getTimeInMillis() - 1000))
                            .build()
            );
        }
        if(isLimitEndRequired) {
            dpBuilder.setCalendarConstraints(
                    new CalendarConstraints.Builder()
                            .setValidator(new MyEndDateValidator(tempCalendar.getTimeInMillis() + 1000))
                            .build()
            );
        }
        dpBuilder.setTitleText(title);
        final MaterialDatePicker<Long> picker = dpBuilder.build();
        picker.show(fragmentManager, picker.toString());
        picker.addOnPositiveButtonClickListener(
                new MaterialPickerOnPositiveButtonClickListener<Long>() {
                    @Override
                    public void onPositiveButtonClick(Long selection) {
                        // Only this Calendar's instant is used; the formatter's zone decides which
                        // day is displayed.
                        Calendar selectedCalendar = Utility.getCalendar();
                        // The selection is milliseconds since the epoch, at UTC midnight of the
                        // picked day, so it is formatted in UTC to show that day.
                        selectedCalendar.setTimeInMillis(selection);
                        SimpleDateFormat sdf = Utility.getSDF();
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        editText.setText(sdf.format(selectedCalendar.getTime()));
                    }
                }
        );
    }

    /**
     * Rounds to the nearest multiple of 0.5: 2.3 becomes 4.6, rounds to 5, and gives 2.5.
     * Math.round breaks ties upward, so -1.25 becomes -2.5, then -2, then -1.0.
     */
    public static double roundToHalf(double num) {
        return Math.round( num * 2) / 2.0;
    }

    /**
     * Rounds to one decimal place: 3.14159 becomes 31.4159, rounds to 31, and gives 3.1.
     */
    public static double roundToSingleDigit(double num) {
        return Math.round( num * 10) / 10.0;
    }
}
