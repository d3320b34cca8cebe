package via.rider.statemachine.events.idle

import via.rider.frontend.entity.ride.RideLocation
import via.statemachine.Event

/** Idle event: click manual selection destination list dialog close button. */
class ClickManualSelectionDestinationListDialogCloseButtonEvent : Event<RideLocation?>()
