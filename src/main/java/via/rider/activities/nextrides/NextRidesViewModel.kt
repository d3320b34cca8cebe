/*
 * A ViewModel that works out badge colours for prescheduled recurring rides and sends the
 * next-rides analytics logs. setRecurringSeries indexes the series by type into statusColors. The
 * badge methods use that index only to decide whether a colour may be produced. The colour itself
 * comes from the configuration repository's displayStatusMap and is parsed by parseBadgeColor,
 * which falls back to a default resource colour. setSource should run before
 * trackScreenImpression, which logs only once per ViewModel instance.
 */
package via.rider.activities.nextrides

import android.app.Application
import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import maacom.saptco.R
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.preschedule.PrescheduledRidesImpressionLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideConfirmationAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideImpressionAnalyticsLog
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails
import via.rider.infra.logging.ViaLogger
import via.rider.repository.RiderConfigurationRepository
import via.rider.util.DateTimeUtils

/**
 * ViewModel for the NextRides screen.
 * Hosts business logic for status color resolution, badge management,
 * analytics tracking, and impression tracking.
 */
class NextRidesViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private val LOGGER = ViaLogger.getLogger(NextRidesViewModel::class.java)
    }

    private var recurringSeries: List<DisplayStatusInfo>? = null
    /**
     * Status info keyed by type. associateBy keeps the last entry when two share a type, and the
     * map is null when the series is null.
     */
    private var statusColors: Map<String?, DisplayStatusInfo>? = null
    /**
     * Starts true and is cleared after the first impression. A ViewModel outlives configuration
     * changes, so rotating the screen does not log the impression again.
     */
    private var impressionPending = true
    private var source: String? = null

    fun setRecurringSeries(series: List<DisplayStatusInfo>?) {
        recurringSeries = series
        statusColors = series?.associateBy { it.type }
    }

    fun setSource(src: String?) {
        source = src
    }

    /**
     * A null ride list is logged as a count of 0.
     */
    fun trackScreenImpression(rides: ArrayList<PrescheduledRecurringSeriesRide>?) {
        if (impressionPending) {
            val context = getApplication<Application>()
            EventTracker.getInstance(context).trackAnalyticsLog(
                PrescheduledRidesImpressionLog(source, rides?.size ?: 0)
            )
            impressionPending = false
        }
    }

    /**
     * The three cancel logs below all use the fixed screen name "next_rides" and pass null for the
     * second and third arguments.
     */
    fun trackCancelImpression(fromDate: String?, fromTs: Long?, toTs: Long?, options: String) {
        val context = getApplication<Application>()
        EventTracker.getInstance(context).trackAnalyticsLog(
            CancelPrescheduledRideImpressionAnalyticsLog("next_rides", null, null, fromDate, fromTs, toTs, options)
        )
    }

    fun trackCancelConfirmation(fromDate: String?, fromTs: Long?, toTs: Long?, selectedOption: String) {
        val context = getApplication<Application>()
        EventTracker.getInstance(context).trackAnalyticsLog(
            CancelPrescheduledRideConfirmationAnalyticsLog("next_rides", null, null, fromDate, fromTs, toTs, selectedOption)
        )
    }

    fun trackCancelClick(fromDate: String?, fromTs: Long?) {
        val context = getApplication<Application>()
        EventTracker.getInstance(context).trackAnalyticsLog(
            CancelPrescheduledRideAnalyticsLog("next_rides", null, null, fromDate, fromTs)
        )
    }

    /**
     * Builds one colour per ride whose opening time slot falls on the same day as date, keeping
     * ride order, so several rides on one day give several entries. Rides without details or
     * without a timestamp are skipped, and null rides give an empty list.
     */
    fun getColorsForDate(date: Date?, context: Context, rides: List<PrescheduledRecurringSeriesRide>?): List<Int> {
        val colors = mutableListOf<Int>()
        val statusMap = RiderConfigurationRepository.getInstance(context).displayStatusMap
        rides?.forEach { ride ->
            val details = ride.prescheduledRecurringSeriesRideDetails ?: return@forEach
            val rideTs = details.openingTimeSlotsTs
            if (rideTs != null) {
                // openingTimeSlotsTs is in seconds, so it is multiplied by 1000 to get the
                // milliseconds Date expects.
                val rideDateFormatted = Date(TimeUnit.SECONDS.toMillis(rideTs.toLong()))
                if (DateTimeUtils.isSameDay(date, rideDateFormatted)) {
                    colors.add(resolveBadgeColor(details, statusMap, context))
                }
            }
        }
        return colors
    }

    /**
     * Returns null when no series was set, the series or the repository map is empty, details is
     * null, or the status text is null or empty. Otherwise it always returns a colour, possibly
     * the default one.
     */
    fun getBadgeColor(details: PrescheduledRecurringSeriesRideDetails?, context: Context): Int? {
        val statusMap = RiderConfigurationRepository.getInstance(context).displayStatusMap
        return if (statusColors == null || statusColors!!.isEmpty() || statusMap.isEmpty() || details == null) {
            null
        } else if (details.displayStatus?.toString().isNullOrEmpty()) {
            null
        } else {
            resolveBadgeColor(details, statusMap, context)
        }
    }

    private fun resolveBadgeColor(
        details: PrescheduledRecurringSeriesRideDetails,
        statusMap: HashMap<String, DisplayStatusInfo>,
        context: Context
    ): Int {
        // The default dot colour stays when the status is missing, has no entry in the map, its
        // colour is null, or the colour fails to parse.
        var color = ContextCompat.getColor(context, R.color.scheduled_rides_calendar_unselected_dot)
        if (statusColors != null) {
            val statusKey = details.displayStatus?.toString()
            // The map is only read when the status key is non-empty and present in the map.
            if (!statusKey.isNullOrEmpty() && statusMap.containsKey(statusKey)) {
                val statusColor = statusMap[statusKey]?.color
                if (statusColor != null) {
                    color = parseBadgeColor(statusColor, color)
                }
            }
        }
        return color
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for anything it cannot read; here any exception is logged and the
     * given fallback colour is returned.
     */
    private fun parseBadgeColor(statusColor: String, color: Int): Int {
        return try {
            Color.parseColor(statusColor)
        } catch (e: Exception) {
            LOGGER.error("Failed to addBadgeColor", e)
            color
        }
    }
}
