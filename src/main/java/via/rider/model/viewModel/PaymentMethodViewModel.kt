/*
 * Handles the two outcomes of adding a payment method. Success stores the response, logs a result
 * and asks for the account again. Only when that request calls back is the progress view hidden
 * and, if asked, the screen given its result and closed. Failure logs, hides the progress view and
 * shows the error message, and it leaves lastAdded as it was.
 */
package via.rider.model.viewModel

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.activities.BaseViaRiderActivity
import via.rider.analytics.EventTracker
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.billing.BillingAddCardResultLog
import via.rider.frontend.entity.payment.PaymentMethodForInit
import via.rider.frontend.response.AddEditCreditCardResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.logging.ViaLogger
import via.rider.util.DialogUtils

/**
 * Finishes adding a payment method made on the web payment screen: on success the account is
 * fetched again (so the new method shows everywhere), the result is logged and the screen that
 * asked gets the new method as its result; on failure the progress view goes away and the error is
 * shown. [lastAdded] holds the method added last.
 */
class PaymentMethodViewModel : ViewModel() {

    /**
     * Set on success only, to the response as given, which may be null.
     */
    val lastAdded = MutableLiveData<AddEditCreditCardResponse?>()

    fun onPaymentMethodAdded(
        activity: BaseViaRiderActivity,
        response: AddEditCreditCardResponse?,
        isPayPal: Boolean,
        progress: View?,
        token: String?,
        finishActivity: Boolean,
        accessFromScreen: AccessFromScreenEnum?
    ) {
        logger.debug("payment method added")
        // Set before the account request, so observers see the new method even if the screen
        // finishes later.
        lastAdded.value = response
        // With no response or no card, the log falls back to these values: commuter benefit false,
        // last four digits empty, has-zip false, and the zip as the text "null".
        val card = response?.creditCard
        EventTracker.getInstance(activity).trackAnalyticsLog(
            BillingAddCardResultLog(
                isPayPal, card?.isCommuterBenefit ?: false, "Success", "onSuccess", "", "",
                card?.lastFourDigits ?: "", "Billing", accessFromScreen, token, false,
                !card?.billingZip.isNullOrEmpty(), card?.billingZip ?: "null"
            )
        )
        // The progress view is hidden and the screen finished only in this callback. This way the
        // result goes back only after the account has been asked for again.
        ViaRiderApplication.getInstance().getResponseManager2().requestAccount(activity) {
            progress?.visibility = View.GONE
            // Skipped when the caller did not ask to finish, or when the activity is already
            // finishing, so setResult and finish run once at most.
            if (finishActivity && !activity.isFinishing) {
                // The receiving screen reads the response under this exact key, so the text must
                // match it there.
                val data = Intent().putExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD", response)
                activity.setResult(Activity.RESULT_OK, data)
                activity.finish()
            }
        }
    }

    fun onPaymentMethodAddError(
        activity: BaseViaRiderActivity,
        error: APIError?,
        paymentMethod: PaymentMethodForInit?,
        isPayPal: Boolean?,
        progress: View?,
        token: String?,
        accessFromScreen: AccessFromScreenEnum?
    ) {
        // The method name is read from the init object only for the log; a null object logs
        // "null".
        logger.error("adding payment method ${paymentMethod?.paymentMethod} failed", error)
        // The failure log records the error's class name, which is empty when there is no error,
        // and its message. The card fields are fixed to false and "null".
        EventTracker.getInstance(activity).trackAnalyticsLog(
            BillingAddCardResultLog(
                isPayPal ?: false, false, "Failure", error?.javaClass?.simpleName ?: "", "onError",
                error?.message ?: "", "", "Billing", accessFromScreen, token, false, false, "null"
            )
        )
        // Hidden here at once, since no account request is made on failure.
        progress?.visibility = View.GONE
        // Shows the error's message, which is null when the error or its message is missing.
        DialogUtils.showErrorDialog(activity, error?.message)
    }

    companion object {
        private val logger = ViaLogger.getLogger(PaymentMethodViewModel::class.java)
    }
}
