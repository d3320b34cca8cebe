/*
 * Sends one reverse-geocode request per call and reports the outcome through onResult or onError.
 * find is the non-silent entry point to findAddress. findAddress formats the point, picks an
 * address from the response as the config says, and maps it into a FinderResult. Every failure
 * goes through fail for logging before onError, whether the request errors or no described address
 * comes back.
 */
package via.rider.util.address.finder

import android.content.Context
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.google.GeocodedAddressItem
import via.rider.frontend.request.google.GoogleReverseGeocodeRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.model.AddressEntity
import via.rider.util.PlacesService
import java.util.Locale

/**
 * Turns a map point into an address with Google's reverse geocoding. The answer is one
 * [FinderResult] (text, geometry and the address entity); no address at the point is an error.
 */
class AddressFinder(context: Context, private val config: AddressFinderConfig) {

    companion object {
        private val logger = ViaLogger.getLogger(AddressFinder::class.java)
    }

    /**
     * Holding the application context keeps a pending request from keeping an Activity alive. The
     * passed context is used only when it has no application context.
     */
    private val context: Context = context.applicationContext ?: context

    fun find(request: GeocodeRequest, onResult: (FinderResult) -> Unit, onError: (Throwable) -> Unit) {
        findAddress(request, onResult, onError, false)
    }

    /** With [silent] a failure is only logged at debug level before [onError] gets it. */
    fun findAddress(
        request: GeocodeRequest,
        onResult: (FinderResult) -> Unit,
        onError: (Throwable) -> Unit,
        silent: Boolean
    ) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale is. %f prints
        // six decimals, so 24.5 and 46.25 become "24.500000,46.250000".
        val point = String.format(Locale.US, "%f,%f", request.latLng.latitude, request.latLng.longitude)
        GoogleReverseGeocodeRequest(
            point,
            ViaRiderApplication.getInstance().localizedResources.getString(R.string.string_google_maps_api_key),
            PlacesService.getInstance(context).language,
            { response ->
                val addresses = response?.geocodedAddressList.orEmpty()
                // With useBestAddress, BestAddressFinder's pick is used, and the first result only
                // when it returns null.
                val chosen = if (config.useBestAddress) {
                    BestAddressFinder.findBestAddress(addresses, request.latLng) ?: addresses.firstOrNull()
                } else {
                    addresses.firstOrNull()
                }
                // A null response, an empty list, or a chosen item without a description all end
                // up here, so onError gets an IllegalStateException.
                if (chosen?.description.isNullOrEmpty()) {
                    fail(IllegalStateException("No address at $point"), onError, silent)
                } else {
                    onResult(toResult(chosen!!))
                }
            },
            { error: APIError -> fail(error, onError, silent) }
        ).send()
    }

    private fun toResult(item: GeocodedAddressItem): FinderResult {
        val description = item.description!!
        // The short address is the text before the first comma, trimmed, so "12 Main St,
        // Springfield" gives "12 Main St". A description with no comma is used whole.
        val shortAddress = description.substringBefore(',').trim()
        return FinderResult(description, item.geometry, AddressEntity(description, shortAddress, description))
    }

    private fun fail(t: Throwable, onError: (Throwable) -> Unit, silent: Boolean) {
        if (silent) logger.debug("Reverse geocoding failed: $t") else logger.error("Reverse geocoding failed: $t")
        onError(t)
    }
}
