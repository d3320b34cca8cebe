/*
 * Pairs an event class with an optional payload for a button to dispatch. The constructor is
 * private, so instances come from the builder, which holds both values until build passes them in.
 */
package via.rider.statemachine.viewaction

import via.statemachine.Event

/**
 * What an announcement button does: the event class (and payload) that the screen dispatches to
 * the state machine when the button is pressed.
 */
class ViewAction private constructor(val eventClass: Class<out Event<*>>?, val payload: Any?) {

    class Builder {
        /**
         * Stays null unless setEvent is called, and build does not check it, so a ViewAction can
         * have no event class.
         */
        private var eventClass: Class<out Event<*>>? = null
        private var payload: Any? = null

        fun setEvent(eventClass: Class<out Event<*>>): Builder = apply { this.eventClass = eventClass }

        fun setPayload(payload: Any?): Builder = apply { this.payload = payload }

        fun build(): ViewAction = ViewAction(eventClass, payload)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
