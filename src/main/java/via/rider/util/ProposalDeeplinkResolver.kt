/*
 * Fills in whichever half of a proposal deeplink's pickup and dropoff is missing, turning
 * coordinates into addresses or addresses into coordinates. resolveProposal builds one
 * asynchronous lookup per gap, and each lookup writes its answer back into the shared wrapper on
 * success. It then merges the lookups, so the returned Single emits that same mutated wrapper once
 * all of them finish. reverseGeocode goes through AddressFinder and geocodeAddress sends a Google
 * geocode request; both report a missing result as GeocodeException.
 */
package via.rider.util

import android.content.Context
import io.reactivex.Completable
import io.reactivex.Single
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.exception.GeocodeException
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.google.GoogleGeocodeRequest2
import via.rider.model.AddressEntity
import via.rider.model.AddressType
import via.rider.model.ProposalDeeplinkWrapper
import via.rider.util.address.AddressLookupRequest
import via.rider.util.address.finder.AddressFinder
import via.rider.util.address.finder.AddressFinderConfig
import via.rider.util.address.finder.GeocodeRequest

class ProposalDeeplinkResolver(
    context: Context,
    private val proposalDeeplink: ProposalDeeplinkWrapper,
    private val currentLocation: LatLng,
) {
    /**
     * Used to build a fresh AddressFinder for each reverse lookup.
     */
    private val appContext = context

    /**
     * If the finder returns a result with no entity, the Single fails with a GeocodeException.
     */
    private fun reverseGeocode(latLng: com.google.android.gms.maps.model.LatLng, type: AddressType): Single<AddressEntity> {
        // The lookup starts when the Single is subscribed, not when this method is called;
        // AddressLookupRequest only carries the coordinate and type into GeocodeRequest.
        return Single.create { emitter ->
            val request = AddressLookupRequest(latLng, type, false, null)
            val config = AddressFinderConfig(true)
            AddressFinder(appContext, config).find(
                GeocodeRequest(request.latLng, request.addressType),
                { result -> result.entity?.let(emitter::onSuccess) ?: emitter.onError(GeocodeException("Failed to turn $latLng into an address", null)) },
                { throwable -> emitter.onError(GeocodeException("Failed to turn $latLng into an address", throwable)) }
            )
        }
    }

    private fun geocodeAddress(address: String): Single<com.google.android.gms.maps.model.LatLng> {
        // Only the first geocoded match is used. A null response or an empty list becomes a
        // GeocodeException, while a request error is passed on unchanged.
        return Single.create { emitter ->
            GoogleGeocodeRequest2(address, ViaRiderApplication.getInstance().localizedResources.getString(R.string.string_google_maps_api_key)).createRequest(
                { response ->
                    val location = response?.geocodedAddressList?.firstOrNull()?.geometry?.location
                    if (location != null) {
                        emitter.onSuccess(location.googleStyleLatLng)
                    } else {
                        emitter.onError(GeocodeException("Failed to turn $address into lat lng", null))
                    }
                },
                emitter::onError
            ).send()
        }
    }

    /**
     * Mutates proposalDeeplink in place. Each side adds at most one task, so the list holds zero
     * to two Completables.
     */
    fun resolveProposal(): Single<ProposalDeeplinkWrapper> {
        val tasks = mutableListOf<Completable>()

        // takeIf yields null when an address is already set, so the ?: run branch handles both a
        // missing coordinate and a pickup that already has both values.
        proposalDeeplink.pickupLoc?.takeIf { proposalDeeplink.pickupAddress.isNullOrEmpty() }?.let { pickupLocation ->
            tasks += reverseGeocode(pickupLocation.googleStyleLatLng, AddressType.PICKUP)
                .doOnSuccess { address -> proposalDeeplink.pickupAddress = address.proposalAddress }
                .ignoreElement()
        } ?: run {
            if (proposalDeeplink.pickupLoc == null && !proposalDeeplink.pickupAddress.isNullOrEmpty()) {
                proposalDeeplink.pickupAddress?.let { pickupAddress ->
                    tasks += geocodeAddress(pickupAddress)
                        .doOnSuccess { latLng -> proposalDeeplink.pickupLoc = latLng.proposalStyleLatLng }
                        .ignoreElement()
                }
            } else if (proposalDeeplink.pickupLoc == null) {
                // When pickup has neither value, it is the current location and its address. A
                // pickup with both is kept. Dropoff has no such fallback.
                proposalDeeplink.pickupLoc = currentLocation
                tasks += reverseGeocode(currentLocation.googleStyleLatLng, AddressType.PICKUP)
                    .doOnSuccess { address -> proposalDeeplink.pickupAddress = address.proposalAddress }
                    .ignoreElement()
            }
        }

        // Uses the same two lookups as pickup, writing dropoffAddress or dropoffLoc.
        proposalDeeplink.dropoffLoc?.takeIf { proposalDeeplink.dropoffAddress.isNullOrEmpty() }?.let { dropoffLocation ->
            tasks += reverseGeocode(dropoffLocation.googleStyleLatLng, AddressType.DROPOFF)
                .doOnSuccess { address -> proposalDeeplink.dropoffAddress = address.proposalAddress }
                .ignoreElement()
        } ?: run {
            if (proposalDeeplink.dropoffLoc == null && !proposalDeeplink.dropoffAddress.isNullOrEmpty()) {
                proposalDeeplink.dropoffAddress?.let { dropoffAddress ->
                    tasks += geocodeAddress(dropoffAddress)
                        .doOnSuccess { latLng -> proposalDeeplink.dropoffLoc = latLng.proposalStyleLatLng }
                        .ignoreElement()
                }
            }
        }

        // mergeArray runs the tasks together and fails on the first error, so one failed lookup
        // fails the whole Single even if the other side resolved. With no tasks it completes at
        // once and the wrapper is emitted unchanged. For example, a deeplink with only a pickup
        // address and only a dropoff coordinate yields two tasks, and the Single emits after both
        // the forward and the reverse lookup return.
        return Completable.mergeArray(*tasks.toTypedArray())
            .toSingle { proposalDeeplink }
    }
}
