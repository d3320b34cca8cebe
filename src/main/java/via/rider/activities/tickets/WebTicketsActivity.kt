/*
 * Opens the tickets web page in the base web view. Before the base class reads the URL, it adds
 * query parameters to it, and it exposes a JavaScript bridge that turns a page's purchase request
 * into a view model call. onCreate rewrites EXTRA_URL_TO_LOAD in the intent and only then calls
 * super. setupWebView registers the bridge. The bridge parses the JSON map on a web view thread,
 * then hands it to purchase on the UI thread, which wires the loading, success and error
 * observers.
 */
package via.rider.activities.tickets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper

import via.rider.activities.BaseWebViewActivity
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.response.WebVerificationResponse

/**
 * The web tickets page (buy, activate or show tickets) the server answered with. The page is asked for with what its
 * caller sent: the booking a leg's ticket is for (request and proposal ids), and for the rider's tickets opened after
 * a scan whether that ticket was activated. An allowed page buys tickets through the app
 * (`WebTicketsJsInterface.purchaseTickets('{"type": count}')`, WebTicketsViewModel.purchaseTickets with the method on
 * file); a purchase made answers RESULT_OK (the scan screen then closes) and shows the page again.
 */
class WebTicketsActivity : BaseWebViewActivity() {

    private lateinit var viewModel: WebTicketsViewModel

    override fun allowsWebBackNavigation(): Boolean = true

    override fun isJavascriptEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without a URL extra nothing is rewritten. Example: a URL with no query, request id r1,
        // no proposal id and the rider-tickets flag set with activated false gains request_id=r1
        // and activated=false.
        intent.getStringExtra(EXTRA_URL_TO_LOAD)?.let { url ->
            val page = Uri.parse(url).buildUpon()
            intent.getStringExtra(EXTRA_REQUEST_ID)?.let { page.appendQueryParameter("request_id", it) }
            intent.getStringExtra(EXTRA_PROPOSAL_ID)?.let { page.appendQueryParameter("proposal_id", it) }
            // activated is added only for the rider-tickets page; other callers get no such
            // parameter.
            if (intent.getBooleanExtra(EXTRA_FROM_RIDER_TICKETS, false)) {
                page.appendQueryParameter("activated", intent.getBooleanExtra(EXTRA_ACTIVATED, false).toString())
            }
            intent.putExtra(EXTRA_URL_TO_LOAD, page.build().toString())
        }
        // Set before super.onCreate so the lateinit field holds a value before the base class does
        // its setup.
        viewModel = ViewModelProvider(this).get(WebTicketsViewModel::class.java)
        // Called last so the base class reads the rewritten URL from the intent.
        super.onCreate(savedInstanceState)
    }

    override fun setupWebView(webView: WebView) {
        super.setupWebView(webView)
        // Registered under the class's simple name, so page script reaches it as
        // WebTicketsJsInterface on the window.
        webView.addJavascriptInterface(WebTicketsJsInterface(), WebTicketsJsInterface::class.java.simpleName)
    }

    /** What an allowed tickets page may ask of the app. */
    inner class WebTicketsJsInterface {
        /** Buys the tickets named (ticket type -> count), on a web view thread; other pages are ignored. */
        @JavascriptInterface
        fun purchaseTickets(ticketsJson: String) {
            // Checked on every call: a page outside the allowed domains gets no purchase.
            if (!isAllowedJavaScriptUrl()) return
            // Expects a JSON object of ticket type to count, e.g. {"adult": 2} gives a one-entry
            // map; malformed JSON throws here, before any purchase.
            val tickets: Map<String, Int> = ObjectMapper().readValue(ticketsJson, object : TypeReference<Map<String, Int>>() {})
            // JavaScript interface methods run off the main thread, so the view model and the
            // views are touched only on the UI thread.
            runOnUiThread { purchase(tickets) }
        }
    }

    private fun purchase(tickets: Map<String, Int>) {
        // The three observers receive the loading flag, the success and the error from the view
        // model; this activity is passed along with them.
        viewModel.purchaseTickets(credentialsOrExit, cityId2, clientInfo, null, tickets, this,
            Observer { loading -> setProgressVisible(loading) },
            Observer {
                // RESULT_OK tells the caller a purchase happened, and the page is loaded again
                // afterwards.
                setResult(Activity.RESULT_OK)
                webView.reload()
            },
            Observer { error -> showErrorDialog(error, null) })
    }

    companion object {
        const val EXTRA_ACCESS_FROM = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_ACCESS_FROM"
        const val EXTRA_REQUEST_ID = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_REQUEST_ID"
        const val EXTRA_PROPOSAL_ID = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_PROPOSAL_ID"
        const val EXTRA_ACTIVATED = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_ACTIVATED"
        const val EXTRA_FROM_RIDER_TICKETS = "via.rider.activities.tickets.WebTicketsActivity.EXTRA_FROM_RIDER_TICKETS"

        /**
         * JvmOverloads lets Java callers leave out the trailing defaults; the domains are copied
         * into an ArrayList because the extra takes one, and stay null when the response has none.
         */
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
