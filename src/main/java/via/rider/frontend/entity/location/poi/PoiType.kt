package via.rider.frontend.entity.location.poi

import androidx.annotation.DrawableRes
import maacom.saptco.R

/** The kind of a point of interest, with the icon drawn for it on the map and the icon's background. */
enum class PoiType(@DrawableRes val iconResId: Int, @DrawableRes val iconBgResId: Int) {
    GENERIC(R.drawable.ic_multileg_via, R.drawable.bg_poi_icon),
    BUS_STOP(R.drawable.ic_multileg_bus, R.drawable.bg_poi_icon),
    TRAIN_STATION(R.drawable.ic_multileg_train, R.drawable.bg_poi_icon),
    SUBWAY_STATION(R.drawable.ic_multileg_subway, R.drawable.bg_poi_icon),
    TRAM_STOP(R.drawable.ic_multileg_tram, R.drawable.bg_poi_icon)
}
