/*
 * Checks that analytics log objects turn their constructor arguments into an event name and a
 * parameter map. Each test builds a log and compares its parameters by map equality, so key names,
 * value spellings and whether a key is present all count.
 */
package via.rider.analytics.logs

import org.junit.Assert.assertEquals
import org.junit.Test
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.agreements.AgreementInfoClickAnalyticsLog
import via.rider.analytics.logs.billing.BookRideDialogAction
import via.rider.analytics.logs.billing.BookRideDialogClickAnalyticsLog
import via.rider.analytics.logs.billing.BookRideDialogResult
import via.rider.analytics.logs.billing.BookRideDialogSource
import via.rider.analytics.logs.billing.BookRideDialogType
import via.rider.analytics.logs.billing.CreditsItemPurchaseConfirmationAnalyticsLog
import via.rider.analytics.logs.billing.CreditsListImpressionAnalyticsLog
import via.rider.analytics.logs.billing.PurchaseConfirmationResult
import via.rider.analytics.logs.support.LegalLinkClick
import via.rider.frontend.entity.rider.configurations.AgreementDetails
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

class AnalyticsLogsTest {

    @Test
    fun billingLogsCarryBaseAndOwnParameters() {
        // The first argument, the proposal id, is null; it stays in the map as a key with a null
        // value.
        val click = BookRideDialogClickAnalyticsLog(
            null, BookRideDialogType.BookingBlocker, BookRideDialogSource.BookWithoutPaymentMethod,
            BookRideDialogAction.ChangePaymentMethod, BookRideDialogResult.Confirm, AccessFromScreenEnum.Proposal
        )
        assertEquals("book_ride_dialog_click", click.name)
        // Enum values appear in their sent spellings; for example, BookWithoutPaymentMethod
        // becomes book_without_pm and ChangePaymentMethod becomes change_pm.
        assertEquals(
            mapOf(
                "proposal_id" to null, "type" to "booking_blocker", "source" to "book_without_pm",
                "access_from_screen" to AccessFromScreenEnum.Proposal.value, "action" to "change_pm", "result" to "confirm"
            ),
            click.parameters
        )

        // a null source leaves the key out; numbers are sent as strings
        assertEquals(emptyMap<String, String?>(), CreditsListImpressionAnalyticsLog(null).parameters)
        assertEquals(mapOf("source" to "menu"), CreditsListImpressionAnalyticsLog("menu").parameters)
        // Row index 2 and option id 17 become the strings "2" and "17".
        assertEquals(
            mapOf("source" to "menu", "item_row_index" to "2", "credit_purchase_option_id" to "17", "result" to "cancel"),
            CreditsItemPurchaseConfirmationAnalyticsLog("menu", 2, 17, PurchaseConfirmationResult.Cancel).parameters
        )
    }

    @Test
    fun agreementAndLegalLinkLogsFillOptionalValues() {
        val screen = AccessFromScreenEnum.SignUp.value
        // Without agreement details, the type falls back to "Other" and only the screen is sent.
        val without = AgreementInfoClickAnalyticsLog(AccessFromScreenEnum.SignUp, AgreementDetailsUiData(null))
        assertEquals("Other", without.getType())
        assertEquals(mapOf("access_from_screen" to screen), without.parameters)
        // The key and the URL of the details fill agreement_type and agreement_url; the title and
        // the flag are not sent.
        val details = AgreementDetails("terms", "Terms", true, "https://x/terms", null)
        assertEquals(
            mapOf("access_from_screen" to screen, "agreement_type" to "terms", "agreement_url" to "https://x/terms"),
            AgreementInfoClickAnalyticsLog(AccessFromScreenEnum.SignUp, AgreementDetailsUiData(details)).parameters
        )

        // A null origin and a null link id are sent as empty strings, unlike the credits log,
        // which leaves out a null source.
        val link = LegalLinkClick(null, null, "https://x/privacy", "42")
        assertEquals("legal_link_click", link.name)
        assertEquals(
            mapOf("origin" to "", "legal_link_id" to "", "legal_link_url" to "https://x/privacy", "rider_id" to "42"),
            link.parameters
        )
    }
}
