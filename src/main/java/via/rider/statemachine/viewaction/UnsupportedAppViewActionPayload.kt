/*
 * Holds what an unsupported app version prompt needs: the error, the screen it came from, the
 * event classes for its two buttons and optional payloads for those events. Equality and hashing
 * cover all six properties. Two instances built from the same arguments therefore compare equal,
 * as long as the exception and payloads themselves compare equal.
 */
package via.rider.statemachine.viewaction

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.error.UnsupportedAppVersion
import via.statemachine.Event

class UnsupportedAppViewActionPayload(
    exception: UnsupportedAppVersion,
    accessFromScreenEnum: AccessFromScreenEnum,
    positiveButtonEvent: Class<out Event<*>?>?,
    negativeButtonEvent: Class<out Event<*>?>?,
    positiveButtonEventPayload: Any? = null,
    negativeButtonEventPayload: Any? = null
) {
    val exception = exception
    val accessFromScreenEnum = accessFromScreenEnum
    val positiveButtonEvent = positiveButtonEvent
    val negativeButtonEvent = negativeButtonEvent
    val positiveButtonEventPayload = positiveButtonEventPayload
    val negativeButtonEventPayload = negativeButtonEventPayload

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Uses an is check, which would accept subclasses, but the class is final.
        if (other !is UnsupportedAppViewActionPayload) return false

        // Fields are compared in the same order that hashCode combines them; nullable events and
        // payloads match when both are null.
        if (exception != other.exception) return false
        if (accessFromScreenEnum != other.accessFromScreenEnum) return false
        if (positiveButtonEvent != other.positiveButtonEvent) return false
        if (negativeButtonEvent != other.negativeButtonEvent) return false
        if (positiveButtonEventPayload != other.positiveButtonEventPayload) return false
        if (negativeButtonEventPayload != other.negativeButtonEventPayload) return false

        return true
    }

    override fun hashCode(): Int {
        // A 31-multiplier fold in which each null contributes 0. Example: exception hash 1, screen
        // hash 2 and the rest null give (1 * 31 + 2) * 31^4 = 33 * 923521 = 30476193. Larger
        // inputs wrap silently in Int arithmetic.
        var result = exception.hashCode()
        result = 31 * result + accessFromScreenEnum.hashCode()
        result = 31 * result + (positiveButtonEvent?.hashCode() ?: 0)
        result = 31 * result + (negativeButtonEvent?.hashCode() ?: 0)
        result = 31 * result + (positiveButtonEventPayload?.hashCode() ?: 0)
        result = 31 * result + (negativeButtonEventPayload?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Lists all six properties, so a log line shows which button events and payloads were
        // attached.
        return "UnsupportedAppViewActionPayload(exception=$exception, accessFromScreenEnum=$accessFromScreenEnum, positiveButtonEvent=$positiveButtonEvent, negativeButtonEvent=$negativeButtonEvent, positiveButtonEventPayload=$positiveButtonEventPayload, negativeButtonEventPayload=$negativeButtonEventPayload)"
    }

}
