/*
 * Single-method check that decides whether one analytics log may be sent.
 */
package via.rider.analytics

import via.statemachine.analytics.AbstractAnalyticsLog

fun interface ConsentVerifier {
    fun isConsented(event: AbstractAnalyticsLog): Boolean
}
