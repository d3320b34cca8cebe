/*
 * Builds the agreement_missing_dialog_impression event from the screen enum and the missing
 * agreement ids, which arrive as one text.
 */
package via.rider.analytics.logs.agreements

import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.enums.AccessFromScreenEnum

/**
 * The dialog telling the rider that required agreements are not accepted was shown.
 */
class AgreementMissingDialogImpressionAnalyticsLog(
    fromScreen: AccessFromScreenEnum,
    missingAgreementIds: String?
) : BaseAnalyticsLog() {

    override val name = "agreement_missing_dialog_impression"

    init {
        addParameter("access_from_screen", fromScreen.value)
        // Null ids are sent as "" through toParamValue, so the key is present on every event.
        addParameter("missing_agreement_ids", missingAgreementIds.toParamValue())
    }
}
