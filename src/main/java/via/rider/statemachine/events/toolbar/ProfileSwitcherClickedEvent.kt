package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** The rider clicked the profile switcher. */
class ProfileSwitcherClickedEvent : Event<Any?>()
