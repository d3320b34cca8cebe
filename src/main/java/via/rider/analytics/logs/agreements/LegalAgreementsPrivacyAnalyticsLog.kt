/*
 * Sends the privacy-policy tap under its own event name, with the base's entry_point.
 */
package via.rider.analytics.logs.agreements

class LegalAgreementsPrivacyAnalyticsLog(entryPoint: EntryPoint) : BaseLegalAgreementsAnalyticsLog(entryPoint) {

    override val name = "legal_agreements_privacy_click"
}
