/*
 * Names the keyboard event's payload class as boxed java.lang.Boolean, using javaObjectType rather
 * than the primitive boolean class.
 */
package via.rider.statemachine.events.activity

import via.statemachine.Event

/** The soft keyboard opened (true) or closed (false). */
class KeyboardVisibilityChangeEvent : Event<Boolean>() {
    override fun getPayloadClassType(): Class<*> = Boolean::class.javaObjectType
}
