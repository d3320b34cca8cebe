package via.rider.statemachine.payload

import via.rider.frontend.entity.location.LatLng
import via.rider.model.AddressEntity
import via.rider.repository.entities.PoiEntity
import via.smvvm.payload.AlertDialogPayload
import java.io.Serializable

/**
 * What every trip state carries: origin and destination, the map position, the bottom sheet and
 * keyboard, and the dialog or payment screen to show. Mutable: handlers update it in place.
 */
open class CorePayload : Serializable {
    var originLatLng: LatLng? = null
    var destinationLatLng: LatLng? = null
    var originAddress: AddressEntity? = null
    var destinationAddress: AddressEntity? = null
    var originPoiEntity: PoiEntity? = null
    var destinationPoiEntity: PoiEntity? = null
    var currentMapLocation: LatLng? = null
    var cameraZoomLevel: Float = 0f
    var bottomSheetState: Int = 0
    var isInZone: Boolean = false
    var passengersCount: Int = 1

    @get:JvmName("isKeyboardOpen")
    var keyboardOpen: Boolean = false

    @set:JvmName("setIsOriginManuallySelected")
    var isOriginManuallySelected: Boolean = false

    @set:JvmName("setIsDestinationManuallySelected")
    var isDestinationManuallySelected: Boolean = false

    var isHelpSupportActionsVisible: Boolean = false

    @Transient
    var alertDialogPayload: AlertDialogPayload? = null
    var paymentViewPayload: PaymentViewPayload? = null

    override fun toString(): String =
        "CorePayload(origin=$originLatLng, destination=$destinationLatLng, map=$currentMapLocation)"
}
