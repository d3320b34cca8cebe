package via.rider.statemachine.events

import via.statemachine.Event

/** Send the rider to the store to update the app. */
class GoToStoreEvent : Event<Any?>()
