package via.rider.statemachine.events.idle

import via.rider.repository.entities.PoiEntity
import via.statemachine.Event

/** Idle event: poi selected. */
class PoiSelectedEvent : Event<PoiEntity>()
