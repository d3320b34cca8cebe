package via.rider.util

import android.content.Context
import android.text.format.DateUtils
import kotlin.jvm.JvmStatic
import maacom.saptco.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Weeks
import org.joda.time.Years

object RelativeDateTimeUtils {

    enum class TimeFormat { Long, Short }
    enum class MinutesFormat { Min, Minutes }

    /**
     * Formats [time] as a human-readable relative time with customizable short form, timezone, and minute style.
     *
     * @param context Required for localization.
     * @param time The timestamp to format (in milliseconds).
     * @param timeZoneId Time zone ID for calculations (e.g., "UTC", "America/New_York"). Defaults to system default.
     * @param timeFormat Use [TimeFormat.Short] for short form, [TimeFormat.Long] for long form.
     * @param minutesFormat Use short form for minutes if [MinutesFormat.Min] or long form if [MinutesFormat.Minutes].
     * @param minutesFormatThreshold Minimum minutes to display (default = 0).
     * @return A formatted time string, e.g. "2 hrs", "1 month", etc.
     *
     * - time param should be in milliseconds - aka System.currentTimeMillis()
     */
    @JvmStatic
    fun formatRelativeTimeFull(
        context: Context,
        time: Long,
        timeZoneId: String? = null,
        timeFormat: TimeFormat = TimeFormat.Long,
        minutesFormat: MinutesFormat = MinutesFormat.Minutes,
        minutesFormatThreshold: Int = 0
    ): String {
        // Counts are computed from now to the target. A past time gives negative counts, skips
        // every unit and ends at the "now" string.
        var currentTime = DateTime(System.currentTimeMillis())
        var targetTime = DateTime(time)

        val zone = DateTimeZone.forID(timeZoneId)
        currentTime = currentTime.withZone(zone)
        targetTime = targetTime.withZone(zone)

        val useShortForm = timeFormat == TimeFormat.Short

        // Units are checked from largest to smallest, and the first positive one is returned
        // alone. So 40 days gives "1 month", never "1 month 10 days".
        val years = Years.yearsBetween(currentTime, targetTime).years
        if (years > 0) {
            val resId = if (useShortForm) R.plurals.numberOfYearsShort else R.plurals.numberOfYears
            return context.resources.getQuantityString(resId, years, years)
        }

        val months = Months.monthsBetween(currentTime, targetTime).months
        if (months > 0) {
            val resId = if (useShortForm) R.plurals.numberOfMonthsShort else R.plurals.numberOfMonths
            return context.resources.getQuantityString(resId, months, months)
        }

        val weeks = Weeks.weeksBetween(currentTime, targetTime).weeks
        if (weeks > 0) {
            val resId = if (useShortForm) R.plurals.numberOfWeeksShort else R.plurals.numberOfWeeks
            return context.resources.getQuantityString(resId, weeks, weeks)
        }

        val days = Days.daysBetween(currentTime, targetTime).days
        if (days > 0) {
            // Days are counted between calendar midnights, not 24-hour spans. From 23:00 today to
            // 01:00 two days later is 26 hours, which gives days = 1 but prints 2.
            val start = DateTime(System.currentTimeMillis(), zone).withTimeAtStartOfDay()
            val daysDiff = Days.daysBetween(start, targetTime.withTimeAtStartOfDay()).days
            val resId = if (useShortForm) R.plurals.numberOfDaysShort else R.plurals.numberOfDays
            return context.resources.getQuantityString(resId, daysDiff, daysDiff)
        }

        val hours = Hours.hoursBetween(currentTime, targetTime).hours
        if (hours > 0) {
            val resId = if (useShortForm) R.plurals.numberOfHoursShort else R.plurals.numberOfHours
            return context.resources.getQuantityString(resId, hours, hours)
        }

        val minutes = Minutes.minutesBetween(currentTime, targetTime).minutes
        // A target within the threshold, including a past one, shows the "now" string. With a
        // threshold of 0, a target 1 minute ahead prints "1 minute".
        if (minutes > minutesFormatThreshold) {
            val shortMinutes = (minutesFormat == MinutesFormat.Min)
            val resId = if (useShortForm) {
                if (shortMinutes) R.plurals.numberOfMinShort else R.plurals.numberOfMinutesShort
            } else {
                if (shortMinutes) R.plurals.numberOfMin else R.plurals.numberOfMinutes
            }
            return context.resources.getQuantityString(resId, minutes, minutes)
        } else if (minutes <= minutesFormatThreshold) {
            return context.resources.getString(R.string.scheduler_now)
        }

        // Fallback
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, 0).toString()
    }

    /**
     * Formats [time] relative to now, using full-length terms like "5 hours", "1 month", etc.
     *
     * - time param should be in milliseconds - aka System.currentTimeMillis()
     */
    @JvmStatic
    fun formatRelativeTime(context: Context, time: Long): String {
        // Uses the defaults: default zone, long units, long minute words and a threshold of 0.
        return formatRelativeTimeFull(context, time)
    }
}
