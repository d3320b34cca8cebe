/*
 * Names the event after its type, so impressions and clicks become separate event names. Each
 * optional detail is added only when it is given.
 */
package via.rider.features.consent_manager.analytics

import via.rider.analytics.BaseAnalyticsLog

/**
 * An impression of, or a click on, the consent settings screen. A save also sends the consents
 * turned off and how many were changed.
 */
class ConsentManagerEditScreenEvent(
    source: ConsentManagerEditScreenSource,
    type: ConsentManagerEditScreenEventType,
    clickAction: ConsentManagerEditScreenClickAction? = null,
    turnedOff: List<String>? = null,
    changesNumber: Int? = null
) : BaseAnalyticsLog() {

    override val name = "consent_manager_edit_screen_${type.name}"

    init {
        addParameter("source", source.name)
        clickAction?.let { addParameter("action", it.name) }
        // The turned-off keys are joined with commas and no spaces; keys a and b, for example, go
        // out as a,b.
        turnedOff?.let { addParameter("turned_off", it.joinToString(",")) }
        changesNumber?.let { addParameter("changes_number", it.toString()) }
    }
}
