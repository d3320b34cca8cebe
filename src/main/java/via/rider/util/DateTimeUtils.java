/*
 * Formats dates with SimpleDateFormat in the default locale, choosing a 12- or 24-hour time
 * pattern from the device setting. Each call creates a new formatter, so no formatter is shared
 * between threads. formatDate is the base that the other formatters feed a pattern to, while
 * isSameDay and isAfter compare dates.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import via.rider.infra.ViaInfra;

/**
 * Dates and times as the rider reads them, in a given time zone (an id such as "Asia/Jerusalem";
 * null or unknown means the device's zone). Timestamps are in milliseconds.
 */
public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    private static TimeZone zone(@Nullable String timeZone) {
        // Null or empty means the device's zone. Any other id goes to TimeZone.getTimeZone, which
        // gives GMT for an id it doesn't recognise.
        return TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    private static String timePattern() {
        Context context = ViaInfra.getContext();
        // Without an app context, the 24-hour pattern is used.
        boolean is24Hour = context == null || android.text.format.DateFormat.is24HourFormat(context);
        // The device setting is read on every call, so a change to the clock format applies at
        // once.
        return is24Hour ? "HH:mm" : "h:mm a";
    }

    public static String formatDate(Date date, @Nullable String timeZone, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone(timeZone));
        return format.format(date);
    }

    public static String formatTime(long timestamp, @Nullable String timeZone) {
        return formatDate(new Date(timestamp), timeZone, timePattern());
    }

    public static String formatTime(Date date) {
        return formatDate(date, null, timePattern());
    }

    /** The weekday's name, e.g. "Monday". */
    public static String formatDayOfWeek(Date date, @Nullable String timeZone) {
        return formatDate(date, timeZone, "EEEE");
    }

    /** E.g. "Mon, Mar 4, 14:30". */
    public static String formatDateTime(Date date, @Nullable String timeZone) {
        return formatDate(date, timeZone, "EEE, MMM d, " + timePattern());
    }

    /** The format of a prescheduled ride's day and time, e.g. "Mon, Mar 4 14:30". */
    public static DateFormat getPrescheduledDateTimeFormatter() {
        // The returned formatter has no time zone set, so it formats in the device's zone. Its
        // time pattern is fixed when it is built.
        return new SimpleDateFormat("EEE, MMM d " + timePattern(), Locale.getDefault());
    }

    /** Same calendar day in the device's time zone; false when either is null. */
    public static boolean isSameDay(@Nullable Date first, @Nullable Date second) {
        if (first == null || second == null) {
            return false;
        }
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        // The era is compared too, so that dates in different eras with the same year number don't
        // match. All fields use the device's zone and calendar.
        return a.get(Calendar.ERA) == b.get(Calendar.ERA)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** True when {@code date} is after {@code other}; false when either is null. */
    public static boolean isAfter(@Nullable Date date, @Nullable Date other) {
        return date != null && other != null && date.after(other);
    }
}
