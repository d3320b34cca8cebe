/*
 * True when any status in the map is UNKNOWN; for example, {a: GRANTED, b: UNKNOWN} gives true,
 * and an empty map gives false.
 */
package via.rider.features.consent_manager.usecase

import via.rider.frontend.entity.rider.RiderConsentStatus

/**
 * The consent intro shows while the rider has not decided some consent the account lists: a key
 * whose status is UNKNOWN. No consent map means nothing to ask.
 */
class ShouldShowConsentIntroUseCase {
    fun execute(riderConsent: Map<String, RiderConsentStatus>?): Boolean =
        riderConsent?.values?.any { it == RiderConsentStatus.UNKNOWN } ?: false
}
