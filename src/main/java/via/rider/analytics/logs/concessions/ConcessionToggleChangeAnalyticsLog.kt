/*
 * Builds the concession_toggle_change event from one rider switch. The init block adds five
 * parameters. Only source is required, so it goes in as given. The concession, its state, and the
 * field names and values pass through toParamValue first.
 */
package via.rider.analytics.logs.concessions

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider switched a concession (e.g. WAV) on or off; the result comes as its own event.
 */
class ConcessionToggleChangeAnalyticsLog(
    concessionName: String?,
    toggleState: String?,
    source: String,
    fieldNames: String?,
    fieldValues: String?
) : BaseAnalyticsLog() {

    override val name = "concession_toggle_change"

    init {
        addParameter("concession_name", concessionName.toParamValue())
        addParameter("toggle_state", toggleState.toParamValue())
        addParameter("source", source)
        addParameter("field_names", fieldNames.toParamValue())
        addParameter("field_values", fieldValues.toParamValue())
    }
}
