/*
 * Sends the terms tap under its own event name, with the base's entry_point.
 */
package via.rider.analytics.logs.agreements

class LegalAgreementsTermsAnalyticsLog(entryPoint: EntryPoint) : BaseLegalAgreementsAnalyticsLog(entryPoint) {

    override val name = "legal_agreements_terms_click"
}
