package via.rider.statemachine.events.legacy

import via.statemachine.Event

/** The legacy screens ask the view models to refresh. */
class RefreshViewModelsFromLegacyEvent : Event<Any?>()
