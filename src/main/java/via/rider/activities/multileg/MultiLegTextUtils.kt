/*
 * Top-level helpers turn epoch-second timestamps into display strings and apply one of three text
 * styles to TextViews in the leg details. Both formatters convert seconds to milliseconds before
 * formatting. formatItemTime only feeds a timetable item's start timestamp and weekday into
 * formatDateTime.
 */
package via.rider.activities.multileg

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit
import maacom.saptco.R
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.util.RelativeDateTimeUtils

fun formatRelativeDuration(
    timeSec: Long,
    departureTime: String?
): String? {
    // Seconds are converted to milliseconds first, so timeSec = 90 reaches RelativeDateTimeUtils
    // as 90000; the result may be null.
    return RelativeDateTimeUtils.formatRelativeTimeFull(
        ViaRiderApplication.getInstance(),
        TimeUnit.SECONDS.toMillis(timeSec),
        departureTime,
        RelativeDateTimeUtils.TimeFormat.Short,
        RelativeDateTimeUtils.MinutesFormat.Min,
        2)
}

fun formatDateTime(
    timeSec: Long,
    weekDay: String?,
    timeZoneId: String?
): String {
    // A null id gives Joda's default zone, while an unrecognised id throws
    // IllegalArgumentException.
    val timeZone = DateTimeZone.forID(timeZoneId)
    val timestamp = TimeUnit.SECONDS.toMillis(timeSec)
    val dateTime = DateTime(timestamp, timeZone)
    // shortTime follows the locale's short time style.
    val time = String.format("%s", dateTime.toString(DateTimeFormat.shortTime()))

    // With weekDay "Mon" the result reads like "14:05 | Mon"; a null or empty weekDay yields the
    // time alone.
    return if (!TextUtils.isEmpty(weekDay)) "$time | $weekDay" else time
}

fun formatItemTime(
    item: PublicTransportTimetableItem,
    timeZoneId: String?
) = formatDateTime(item.fromTimestamp, item.dayOfWeek, timeZoneId)

fun TextView.applyLiveStyle() {
    setTextColor(ContextCompat.getColor(context, R.color.color_variations_positive100))
    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_live_green, 0, 0, 0)
    compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.legs_details_live_icon_padding)
}

/**
 * Removes the live icon but keeps the same padding value as the live style.
 */
fun TextView.applyDefaultStyle() {
    setTextColor(ContextCompat.getColor(context, R.color.color_grey90))
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    compoundDrawablePadding = context.resources.getDimensionPixelSize(R.dimen.legs_details_live_icon_padding)
}

/**
 * Leaves compoundDrawablePadding untouched, so it keeps whatever an earlier style set.
 */
fun TextView.applyMutedStyle() {
    setTextColor(ContextCompat.getColor(context, R.color.color_grey70))
    setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
}
