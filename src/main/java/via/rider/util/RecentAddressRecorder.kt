/*
 * Saves a state's origin and destination into the address history repository.
 * recordPayloadAddresses takes both from the core payload. It keeps only those with coordinates
 * and non-empty default and short addresses, and hands each one to recordAddress. recordAddress
 * skips any point near a saved favorite, deletes history entries near the point and then adds it,
 * so one place is stored once.
 */
package via.rider.util

import android.location.Location
import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import via.rider.RiderConsts
import via.rider.interfaces.IPayloadWithCore
import via.rider.model.AddressEntity
import via.rider.model.SerializableAddress
import via.rider.model.SerializableFavorite
import via.rider.repository.AddressHistoryRepository
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.payload.CorePayload
import via.statemachine.State

object RecentAddressRecorder {
    // Adds the address to the history unless it is close to a favorite; nearby history entries are replaced
    private fun recordAddress(
        latLng: LatLng?,
        defaultAddress: String?,
        shortAddress: String?,
        container: RepositoriesContainer
    ) {
        if (latLng == null) return
        // Both distance checks use Location.distanceTo, which returns meters.
        val addressLocation: Location = Location("").apply {
            latitude = latLng.latitude
            longitude = latLng.longitude
        }
        // A point closer than the threshold to any favorite is not recorded at all, and history is
        // left untouched.
        if (!isAwayFromFavorites(addressLocation, container)) return
        if (!defaultAddress.isNullOrEmpty()) {
            val repository: AddressHistoryRepository = container.addressHistoryRepository
            // Each history entry within RiderConsts.TIMEOUT_SECONDS meters of the new point is
            // deleted by its desc before the add. If that constant is positive, recording the same
            // coordinates again removes the earlier entry (distance 0) and appends the new one.
            for (item in repository.history) {
                val distance: Float = Location("").apply {
                    latitude = item.latitude
                    longitude = item.longitude
                }.distanceTo(addressLocation)
                if (distance < RiderConsts.TIMEOUT_SECONDS) {
                    repository.delete(item.desc)
                }
            }
            // The entry stores both the default and the short address; the short one may be null
            // here.
            repository.add(SerializableAddress(latLng.latitude, latLng.longitude, defaultAddress, shortAddress))
        }
    }

    /**
     * Returns false at the first favorite closer than the threshold; with no favorites it returns
     * true.
     */
    private fun isAwayFromFavorites(addressLocation: Location, container: RepositoriesContainer): Boolean {
        for (favoriteAddress: SerializableFavorite in container.favoritesAddressRepository.favoritesList) {
            val favoriteLocation: Location = Location("").apply {
                latitude = favoriteAddress.latitude
                longitude = favoriteAddress.longitude
            }
            if (favoriteLocation.distanceTo(addressLocation) < RiderConsts.TIMEOUT_SECONDS) {
                return false
            }
        }
        return true
    }

    fun recordPayloadAddresses(state: State<*>?, repositoriesContainer: RepositoriesContainer) {
        // Only payloads implementing IPayloadWithCore carry the addresses; a null state or any
        // other payload records nothing.
        if (state == null || state.statePayload !is IPayloadWithCore) return
        val payload: IPayloadWithCore = state.statePayload as IPayloadWithCore
        val corePayload: CorePayload = payload.corePayload

        // Origin and destination are checked independently, so one can be saved when the other is
        // incomplete.
        val originAddress: AddressEntity? = corePayload.originAddress
        if (corePayload.originLatLng != null && originAddress != null &&
            !TextUtils.isEmpty(originAddress.defaultAddress) &&
            !TextUtils.isEmpty(originAddress.shortAddress)
        ) {
            // The ?.let reads originLatLng again and converts its lat/lng pair into a Google
            // LatLng.
            corePayload.originLatLng?.let {
                recordAddress(
                    LatLng(it.lat, it.lng),
                    originAddress.defaultAddress,
                    originAddress.shortAddress,
                    repositoriesContainer
                )
            }
        }

        val destinationAddress: AddressEntity? = corePayload.destinationAddress
        if (corePayload.destinationLatLng != null && destinationAddress != null &&
            !TextUtils.isEmpty(destinationAddress.defaultAddress) &&
            !TextUtils.isEmpty(destinationAddress.shortAddress)
        ) {
            corePayload.destinationLatLng?.let {
                recordAddress(
                    LatLng(it.lat, it.lng),
                    destinationAddress.defaultAddress,
                    destinationAddress.shortAddress,
                    repositoriesContainer
                )
            }
        }
    }
}
