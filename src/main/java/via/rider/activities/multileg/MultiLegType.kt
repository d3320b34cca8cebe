/*
 * Maps the server's leg type names to the drawables the app shows for them: each constant pairs
 * its wire name with a list icon and a map marker. Java and Kotlin code turn a received name into
 * a constant with fromValue, then read imageId or mapMarkerId from it.
 */
package via.rider.activities.multileg

import androidx.annotation.DrawableRes
import maacom.saptco.R

/**
 * The kind of a leg of a multi-leg trip, as the server names it in a leg's "type", with the icon
 * shown in leg lists and the marker put on the map at the start of the leg.
 */
enum class MultiLegType(val type: String, @DrawableRes val imageId: Int, @DrawableRes val mapMarkerId: Int) {
    BUS("bus", R.drawable.ic_multileg_bus, R.drawable.marker_multileg_bus),
    TRAIN("train", R.drawable.ic_multileg_train, R.drawable.marker_multileg_train),
    COMMUTER_TRAIN("commuter_train", R.drawable.ic_multileg_commuter_train, R.drawable.marker_multileg_commuter_train),
    HIGH_SPEED_TRAIN("high_speed_train", R.drawable.ic_multileg_high_speed_train, R.drawable.marker_multileg_high_speed_train),
    LONG_DISTANCE_TRAIN("long_distance_train", R.drawable.ic_multileg_long_distance_train, R.drawable.marker_multileg_long_distance_train),
    TRAM("tram", R.drawable.ic_multileg_tram, R.drawable.marker_multileg_tram),
    SUBWAY("subway", R.drawable.ic_multileg_subway, R.drawable.marker_multileg_subway),
    WALKING("walking", R.drawable.ic_multileg_walking, R.drawable.marker_multileg_walking),
    VIA("via", R.drawable.ic_multileg_via, R.drawable.marker_multileg_via),
    ELLIPSIZE("ellipsize", R.drawable.ic_multileg_ellipsize, R.drawable.marker_multileg_ellipsize);

    /**
     * fromValue scans all constants on each call and compares case-sensitively, so "Bus" or "BUS"
     * gives null, and callers need a fallback for types they don't know.
     */
    companion object {
        /**
         * The type whose server name is exactly [value]; null for null or an unknown name.
         */
        @JvmStatic
        fun fromValue(value: String?): MultiLegType? = values().firstOrNull { it.type == value }
    }
}
