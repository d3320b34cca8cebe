/*
 * Collects polygon lists for debugging and, when the polygons-info flag is on, shows them as a
 * centered long toast plus a notification, then clears the store. All setters write into one
 * shared store: a polygon list printed first by both displays, a permitted-destination list and an
 * aggregation flag printed only by the origin display. The alias functions route other caller
 * names to these setters and to the two display functions. Because each display clears the store,
 * the setters that feed a display must run again before the next one; with the flag off, nothing
 * is shown and the stored values stay.
 */
package via.rider.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.Gravity
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import kotlin.jvm.JvmStatic
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.infra.logging.ViaLogger
import via.rider.managers.ActivityClassResolver

/**
 * Polygons debugging.<br>
 * Displays a push notification, toast message with lists of origin and destination polygons.<br>
 * Shown only when polygons info is enabled.
 */
object PolygonsInfoDebugUtil {

    private val logger = ViaLogger.getLogger(PolygonsInfoDebugUtil::class.java)
    /**
     * The same id is used to build the notification and to create its channel, so the two must
     * stay equal.
     */
    private const val POLYGONS_INFO_CHANNEL_ID = "maacom.saptco.polygons.info.channel"

    /**
     * Single store shared by every setter and display; it lives as long as this object.
     */
    private val polygonStore = LocationListHolder()

    @JvmStatic
    fun setServiceAreas(list: List<ManualSelectionPolygon>?) {
        // Both displays print this list first, as destination or origin polygons; null prints
        // "[]".
        polygonStore.secondLocations = list
    }

    @JvmStatic
    fun updateServiceAreas(updatedServiceAreas: List<ManualSelectionPolygon>) {
        // Printed only by the origin display, as permitted destination polygons.
        polygonStore.firstLocations = updatedServiceAreas
    }

    @JvmStatic
    fun setAggregateDestinations(destUpdated: Boolean) {
        // Printed as true or false after the aggregation label in the origin display.
        polygonStore.locationsReady = destUpdated
    }

    // The same calls under the names the view models and the map screen use.
    @JvmStatic
    fun isEnabled(): Boolean = isDebugEnabled()

    /**
     * Alias that stores the list printed first by both displays.
     */
    @JvmStatic
    fun setContainingPolygons(list: List<ManualSelectionPolygon>?) = setServiceAreas(list)

    /** The polygons that contain the point asked about, shown by [show]. */
    @JvmStatic
    fun setInfo(list: List<ManualSelectionPolygon>?) = setServiceAreas(list)

    /**
     * Alias for the aggregation flag.
     */
    @JvmStatic
    fun setUseMultipleOriginPolygons(useMultiple: Boolean) = setAggregateDestinations(useMultiple)

    /**
     * Alias for the permitted destination list.
     */
    @JvmStatic
    fun setPermittedPolygons(list: List<ManualSelectionPolygon>) = updateServiceAreas(list)

    /**
     * Alias that shows the origin display.
     */
    @JvmStatic
    fun printPolygonsInfo() = showOriginToast()

    /**
     * Alias that shows the destination display.
     */
    @JvmStatic
    fun show() = showDestinationToast()

    /**
     * Read on every call rather than cached, so a changed flag takes effect on the next display.
     */
    @JvmStatic
    fun isDebugEnabled(): Boolean = ActivityClassResolver
        .getInstance(ViaRiderApplication.getInstance()).isPolygonsInfoEnabled

    /**
     * Display a toast and a push notification with destination polygons info
     * and clear the stored locations.
     */
    @JvmStatic
    fun showDestinationToast() {
        // When disabled, the store is not cleared, so values set earlier stay for a later display.
        if (isDebugEnabled()) {
            // Each polygon prints as id-label, joined by ", "; e.g. polygons 12 "A" and 15 "B"
            // give "Destination polygons: 12-A, 15-B".
            val polygonsInfo = StringBuilder("Destination polygons: ")
                .append(
                    polygonStore.secondLocations
                        ?.joinToString(", ") { "${it.id}-${it.label}" }
                        ?: "[]"
                )

            showDebugToast(polygonsInfo)
        }
    }

    /**
     * Display a toast and a push notification with origin polygons, permitted destination polygons
     * and aggregation info, and clear the stored locations.
     */
    @JvmStatic
    fun showOriginToast() {
        if (isDebugEnabled()) {
            // Three sections separated by blank lines: the first list, the permitted list, then
            // the flag.
            val polygonsInfo = StringBuilder("Origin polygons: ")
                .append(
                    polygonStore.secondLocations
                        ?.joinToString(", ") { "${it.id}-${it.label}" }
                        ?: "[]"
                )
                .append("\n\nPermitted destination polygons: ")
                .append(
                    polygonStore.firstLocations
                        ?.joinToString(", ") { "${it.id}-${it.label}" }
                        ?: "[]"
                )
                .append("\n\nIs destination polygons aggregated: ")
                .append(polygonStore.locationsReady)

            showDebugToast(polygonsInfo)
        }
    }

    /**
     * Channels exist only from Android O, and an existing channel is left as it is rather than
     * created again.
     */
    private fun ensureNotificationChannel(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            notificationManager.getNotificationChannel(POLYGONS_INFO_CHANNEL_ID) == null
        ) {
            logger.debug("MessagingService, create POLYGONS_INFO_CHANNEL_ID notification channel")
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    POLYGONS_INFO_CHANNEL_ID,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
    }

    /**
     * Order is toast, notification, log, then clear; the text is built before this call, so
     * clearing the store afterwards does not change what is shown.
     */
    private fun showDebugToast(polygonsInfo: StringBuilder) {
        Toast.makeText(ViaRiderApplication.getInstance(), polygonsInfo, Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()

        showDebugNotification(polygonsInfo)

        logger.debug("Toast: $polygonsInfo")
        polygonStore.clearLocations()
    }

    private fun showDebugNotification(polygonsInfo: StringBuilder) {
        val context = ViaRiderApplication.getInstance().applicationContext
        val builder =

            NotificationCompat.Builder(context, POLYGONS_INFO_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_via_logo_white)
                .setContentTitle(context.getString(R.string.polygons_debug_info_notification_title))
                .setContentText(polygonsInfo)
                .setStyle(NotificationCompat.BigTextStyle().bigText(polygonsInfo))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true) // removes notification at the time of opening

        // On Android O and later a notification posted to a missing channel is not shown, so the
        // channel is ensured before notify.
        ensureNotificationChannel(context)

        // The fixed id makes each new debug notification replace the previous one instead of
        // stacking.
        NotificationManagerCompat.from(context).notify(256, builder.build())
    }
}
