package via.rider.model

import com.google.android.gms.maps.model.LatLng
import java.io.Serializable

/**
 * The expense code last entered for a trip, with the trip's origin and destination, so it is
 * offered again for the same trip.
 */
data class RecentExpenseCode(
    val originLocation: LatLng?,
    val destinationLocation: LatLng?,
    val code: String,
    val title: String
) : Serializable
