package via.rider.activities.tickets

import android.content.Context
import android.content.Intent

import via.rider.activities.BaseWebViewActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.response.WebVerificationResponse

/**
 * The web tickets page (buy, activate or show tickets) the server answered with; the ticket the rider just added and
 * the booking it belongs to travel in the extras.
 */
class WebTicketsActivity : BaseWebViewActivity() {

    override fun allowsWebBackNavigation(): Boolean = true

    override fun isJavascriptEnabled(): Boolean = true

    companion object {
        const val EXTRA_ACCESS_FROM = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_ACCESS_FROM"
        const val EXTRA_REQUEST_ID = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_REQUEST_ID"
        const val EXTRA_PROPOSAL_ID = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_PROPOSAL_ID"
        const val EXTRA_ACTIVATED = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_ACTIVATED"
        const val EXTRA_FROM_RIDER_TICKETS = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_FROM_RIDER_TICKETS"

        @JvmStatic
        @JvmOverloads
        fun createIntent(
            context: Context,
            response: WebVerificationResponse,
            accessFrom: AccessFromScreenEnum,
            requestId: String? = null,
            proposalId: String? = null,
            activated: Boolean = false,
            fromRiderTickets: Boolean = false
        ): Intent = Intent(context, WebTicketsActivity::class.java).apply {
            putExtra(EXTRA_URL_TO_LOAD, response.url)
            putExtra(EXTRA_ACTIVITY_TITLE, response.title)
            putStringArrayListExtra(EXTRA_JAVASCRIPT_ALLOWED_DOMAINS, response.javaScriptAllowedDomains?.let { ArrayList(it) })
            putExtra(EXTRA_ACCESS_FROM, accessFrom.value)
            putExtra(EXTRA_REQUEST_ID, requestId)
            putExtra(EXTRA_PROPOSAL_ID, proposalId)
            putExtra(EXTRA_ACTIVATED, activated)
            putExtra(EXTRA_FROM_RIDER_TICKETS, fromRiderTickets)
        }
    }
}
