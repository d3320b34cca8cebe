/*
 * Each constant ties one server key to fixed resources and flags, and fromKey is the way back from
 * a server string, falling back to a default kind instead of failing.
 */
package via.rider.frontend.entity.location.poi

import androidx.annotation.DrawableRes
import maacom.saptco.R

/**
 * The kind of a point of interest as the server names it ([key]), with its map icon and
 * background, and its role for public transport: a station with a timetable ([isTransport]),
 * another transit place whose timetable can also be asked ([isOtherTransport]), and whether a
 * trip may start there ([servesOrigin]). Stored by ordinal: append new kinds at the end.
 */
enum class PoiType(
    val key: String,
    @DrawableRes val iconResId: Int,
    @DrawableRes val iconBgResId: Int,
    val isTransport: Boolean,
    val isOtherTransport: Boolean,
    val servesOrigin: Boolean
) {
    /**
     * The fallback kind: a plain place that is not transport and may be used as a trip start.
     */
    GENERAL("general", R.drawable.ic_multileg_walking, R.drawable.bg_poi_icon, false, false, true),
    BUS_STOP("bus_stop", R.drawable.ic_multileg_bus, R.drawable.bg_poi_icon, true, false, true),
    TRAIN_STATION("train_station", R.drawable.ic_multileg_train, R.drawable.bg_poi_icon, true, false, true),
    SUBWAY_STATION("subway_station", R.drawable.ic_multileg_subway, R.drawable.bg_poi_icon, true, false, true),
    TRAM_STOP("tram_stop", R.drawable.ic_multileg_tram, R.drawable.bg_poi_icon, true, false, true),
    /**
     * The only kind that is neither a timetabled station nor a valid trip start; it is flagged
     * isOtherTransport instead.
     */
    OTHER_TRANSPORT("other_transport", R.drawable.ic_multileg_via, R.drawable.bg_poi_icon, false, true, false);

    /**
     * fromKey scans all six constants and compares exactly, case included: "bus_stop" gives
     * BUS_STOP, but "Bus_Stop" gives GENERAL.
     */
    companion object {
        /** The kind named [key]; [GENERAL] for null or an unknown name. */
        @JvmStatic
        fun fromKey(key: String?): PoiType = values().firstOrNull { it.key == key } ?: GENERAL
    }
}
