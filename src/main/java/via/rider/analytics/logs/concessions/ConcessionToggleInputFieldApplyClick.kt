/*
 * Builds the concession_toggle_input_field_apply_click event. Its four parameters match those of
 * the edit-click event, so the two differ only by name. Nullable arguments pass through
 * toParamValue, and source is added unchanged.
 */
package via.rider.analytics.logs.concessions

import via.rider.analytics.BaseAnalyticsLog

/**
 * The rider tapped "apply" on the input fields of a concession.
 */
class ConcessionToggleInputFieldApplyClick(
    concessionName: String?,
    source: String,
    fieldNames: String?,
    fieldValues: String?
) : BaseAnalyticsLog() {

    override val name = "concession_toggle_input_field_apply_click"

    init {
        addParameter("concession_name", concessionName.toParamValue())
        addParameter("source", source)
        addParameter("field_names", fieldNames.toParamValue())
        addParameter("field_values", fieldValues.toParamValue())
    }
}
