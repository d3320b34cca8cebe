/*
 * Builds the intro screen's analytics log. The type picks the suffix of the event name, and the
 * source is always sent.
 */
package via.rider.features.consent_manager.analytics

import via.rider.analytics.BaseAnalyticsLog

/**
 * An impression of, or a click on, the consent intro screen.
 */
class ConsentManagerIntroScreenEvent(
    source: ConsentManagerIntroScreenSource,
    type: ConsentManagerIntroScreenEventType,
    clickAction: ConsentManagerIntroScreenClickActionType? = null
) : BaseAnalyticsLog() {

    /**
     * For example, a click yields consent_manager_intro_screen_click.
     */
    override val name = "consent_manager_intro_screen_${type.name}"

    init {
        addParameter("source", source.name)
        // Impressions pass no action, so the parameter is left out.
        clickAction?.let { addParameter("action", it.name) }
    }
}
