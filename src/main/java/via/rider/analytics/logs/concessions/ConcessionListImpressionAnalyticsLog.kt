/*
 * Records one concessions-list load as the concession_list_impression event. The init block turns
 * every constructor argument into one parameter. The nullable ones pass through toParamValue,
 * while the required result is added as given.
 */
package via.rider.analytics.logs.concessions

import via.rider.analytics.BaseAnalyticsLog

/**
 * The concessions list was loaded ("success") or could not be ("fail"), with the concessions and
 * their on/off states.
 */
class ConcessionListImpressionAnalyticsLog(
    source: String?,
    result: String,
    concessionNames: String?,
    toggleStates: String?
) : BaseAnalyticsLog() {

    override val name = "concession_list_impression"

    init {
        addParameter("source", source.toParamValue())
        addParameter("result", result)
        addParameter("concession_names", concessionNames.toParamValue())
        addParameter("toggle_states", toggleStates.toParamValue())
    }
}
