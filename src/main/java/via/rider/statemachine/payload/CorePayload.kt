/*
 * Holds the mutable state every trip state shares: the places and passenger count inherited from
 * CorePayloadPlaces, plus camera zoom, bottom sheet, keyboard and manual-selection flags, picked
 * suggestions and polygons, the dialog and payment screen to show, and the marker positions.
 * Holder payloads wrap one instance and write through it, so every holder sharing the instance
 * sees the same values.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.location.LatLng
import via.rider.model.MarkerType
import via.rider.model.AddressEntity
import via.rider.repository.entities.PoiEntity
import via.smvvm.payload.AlertDialogPayload
import java.io.Serializable

/**
 * What every trip state carries: origin and destination, the map position, the bottom sheet and
 * keyboard, and the dialog or payment screen to show. Mutable: handlers update it in place.
 */
open class CorePayload : CorePayloadPlaces(), Serializable {
    var cameraZoomLevel: Float = 0f
    // Starts expanded (3) so the pickup sheet measures its height before it is first shown; showing
    // it sends PickupDropoffBottomStateInitEvent with the collapsed state.
    var bottomSheetState: Int = 3
    var isInZone: Boolean = false

    @get:JvmName("isKeyboardOpen")
    var keyboardOpen: Boolean = false

    /** [keyboardOpen] under the name some callers read and set it by. */
    @get:JvmName("getIsKeyboardOpen") @set:JvmName("setIsKeyboardOpen")
    var isKeyboardOpen: Boolean
        get() = keyboardOpen
        set(value) { keyboardOpen = value }

    /**
     * Java sets this as setIsOriginManuallySelected instead of Kotlin's default
     * setOriginManuallySelected; the destination flag below does the same.
     */
    @set:JvmName("setIsOriginManuallySelected")
    var isOriginManuallySelected: Boolean = false

    @set:JvmName("setIsDestinationManuallySelected")
    var isDestinationManuallySelected: Boolean = false

    var isHelpSupportActionsVisible: Boolean = false

    /** The address suggestions the rider picked for the origin and the destination, if any. */
    var selectedOriginSuggestion: via.rider.model.SerializableSuggestion? = null
    var selectedDestinationSuggestion: via.rider.model.SerializableSuggestion? = null

    /**
     * Transient, so Java serialization skips it and a deserialized payload has no dialog.
     */
    @Transient
    var alertDialogPayload: AlertDialogPayload? = null
    var paymentViewPayload: PaymentViewPayload? = null

    override fun toString(): String =
        "CorePayload(origin=$originLatLng, destination=$destinationLatLng, map=$currentMapLocation)"

    /** The manual-selection polygons (e.g. an airport's pickup zones) the rider picked the origin or destination in. */
    var originManuallySelectedPolygon: via.rider.frontend.entity.location.ManualSelectionPolygon? = null
    var destinationManuallySelectedPolygon: via.rider.frontend.entity.location.ManualSelectionPolygon? = null

    /** Where each map marker stands (latitude, longitude), kept as numbers so the payload stays serializable. */
    private val markers = HashMap<MarkerType, DoubleArray>()

    fun setMarker(markerType: MarkerType, latLng: com.google.android.gms.maps.model.LatLng?) {
        // A null position removes the entry rather than storing null; otherwise the latitude goes
        // to index 0 and the longitude to index 1, replacing any earlier position for that marker
        // type.
        if (latLng == null) markers.remove(markerType) else markers[markerType] = doubleArrayOf(latLng.latitude, latLng.longitude)
    }

    /**
     * Builds a new LatLng from the stored pair on each call, e.g. a stored [32.08, 34.78] gives
     * LatLng(32.08, 34.78); a marker type never set, or removed, gives null.
     */
    fun getMarker(markerType: MarkerType): com.google.android.gms.maps.model.LatLng? =
        markers[markerType]?.let { com.google.android.gms.maps.model.LatLng(it[0], it[1]) }
}
