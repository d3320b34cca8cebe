/*
 * Builds the concession_toggle_change_result event. It has the same concession, state and field
 * parameters as the toggle-change event, but a required result takes the place of source. Nullable
 * arguments pass through toParamValue, and result is added unchanged.
 */
package via.rider.analytics.logs.concessions

import via.rider.analytics.BaseAnalyticsLog

/**
 * The server answered a concession switch: "success" or "fail".
 */
class ConcessionToggleChangeResultAnalyticsLog(
    concessionName: String?,
    toggleState: String?,
    result: String,
    fieldNames: String?,
    fieldValues: String?
) : BaseAnalyticsLog() {

    override val name = "concession_toggle_change_result"

    init {
        addParameter("concession_name", concessionName.toParamValue())
        addParameter("toggle_state", toggleState.toParamValue())
        addParameter("result", result)
        addParameter("field_names", fieldNames.toParamValue())
        addParameter("field_values", fieldValues.toParamValue())
    }
}
