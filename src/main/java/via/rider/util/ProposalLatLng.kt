package via.rider.util

import via.rider.frontend.entity.location.LatLng

/** The maps library's point as the server's LatLng, the form a proposal deep link keeps. */
val com.google.android.gms.maps.model.LatLng.proposalStyleLatLng: LatLng
    get() = LatLng(latitude, longitude)
