/*
 * Lets a state payload expose the fields of the CorePayload it wraps as if they were its own:
 * every property here, and every place accessor inherited from CorePayloadHolderPlaces, reads and
 * writes the current corePayload and keeps no copy. Payloads built on the same CorePayload
 * therefore share every change, and assigning a new corePayload switches all these accessors to it
 * at once.
 */
package via.rider.statemachine.payload

import via.rider.frontend.entity.location.LatLng
import via.rider.interfaces.HasPaymentViewPayload
import via.rider.interfaces.PayloadWithCore
import via.rider.model.AddressEntity
import via.rider.model.MarkerType
import via.rider.repository.entities.PoiEntity
import via.smvvm.payload.AlertDialogPayload
import java.io.Serializable

/** Base of the payloads that wrap a [CorePayload]: its fields read and written through the holder. */
abstract class CorePayloadHolder(override var corePayload: CorePayload) : CorePayloadHolderPlaces(), PayloadWithCore, HasPaymentViewPayload, Serializable {
    /**
     * Feeds CorePayloadHolderPlaces; it reads corePayload anew on every call, so the place
     * accessors follow a replaced core payload.
     */
    override fun places(): CorePayload = corePayload
    var cameraZoomLevel: Float
        get() = corePayload.cameraZoomLevel
        set(value) { corePayload.cameraZoomLevel = value }
    var bottomSheetState: Int
        get() = corePayload.bottomSheetState
        set(value) { corePayload.bottomSheetState = value }
    var isInZone: Boolean
        get() = corePayload.isInZone
        set(value) { corePayload.isInZone = value }
    /**
     * Both keyboard properties go to the core payload's single keyboardOpen field, so a write
     * through either is read by the other.
     */
    @get:JvmName("isKeyboardOpen")
    var keyboardOpen: Boolean
        get() = corePayload.keyboardOpen
        set(value) { corePayload.keyboardOpen = value }
    @get:JvmName("getIsKeyboardOpen") @set:JvmName("setIsKeyboardOpen")
    var isKeyboardOpen: Boolean
        get() = corePayload.keyboardOpen
        set(value) { corePayload.keyboardOpen = value }
    @set:JvmName("setIsOriginManuallySelected")
    var isOriginManuallySelected: Boolean
        get() = corePayload.isOriginManuallySelected
        set(value) { corePayload.isOriginManuallySelected = value }
    @set:JvmName("setIsDestinationManuallySelected")
    var isDestinationManuallySelected: Boolean
        get() = corePayload.isDestinationManuallySelected
        set(value) { corePayload.isDestinationManuallySelected = value }
    /**
     * Kept on the core payload, where it is transient, so it is lost when this holder goes through
     * Java serialization.
     */
    var alertDialogPayload: AlertDialogPayload?
        get() = corePayload.alertDialogPayload
        set(value) { corePayload.alertDialogPayload = value }
    var originManuallySelectedPolygon: via.rider.frontend.entity.location.ManualSelectionPolygon?
        get() = corePayload.originManuallySelectedPolygon
        set(value) { corePayload.originManuallySelectedPolygon = value }
    var destinationManuallySelectedPolygon: via.rider.frontend.entity.location.ManualSelectionPolygon?
        get() = corePayload.destinationManuallySelectedPolygon
        set(value) { corePayload.destinationManuallySelectedPolygon = value }
    override var paymentViewPayload: PaymentViewPayload?
        get() = corePayload.paymentViewPayload
        set(value) { corePayload.paymentViewPayload = value }

    /** Places (or with null removes) a map marker; returns this payload for chaining. */
    open fun setMarker(markerType: MarkerType, latLng: com.google.android.gms.maps.model.LatLng?): CorePayloadHolder {
        corePayload.setMarker(markerType, latLng)
        // Returning the holder lets calls chain; the marker itself is stored only on the core
        // payload.
        return this
    }

    fun getMarker(markerType: MarkerType): com.google.android.gms.maps.model.LatLng? = corePayload.getMarker(markerType)

    /**
     * Prints the subclass name around the core payload's own summary, e.g.
     * IdleStatePayload(CorePayload(origin=..., destination=..., map=...)).
     */
    override fun toString(): String = "${javaClass.simpleName}($corePayload)"
}
