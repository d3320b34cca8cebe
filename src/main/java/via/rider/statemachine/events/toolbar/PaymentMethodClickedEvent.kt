package via.rider.statemachine.events.toolbar

import via.statemachine.Event

/** The rider clicked the payment method in the toolbar. */
class PaymentMethodClickedEvent : Event<Any?>()
