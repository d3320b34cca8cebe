/*
 * Bundles the payment request, payment action, purchase id and prebooking flag for one payment
 * verification. Equality and hashing cover all four fields, so two requests match only when every
 * field matches.
 */
package via.rider.model

import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.PaymentRequest

class PaymentVerificationRequest(
    val paymentRequest: PaymentRequest,
    val paymentAction: PaymentAction,
    val purchaseId: String,
    val isPrebooking: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentVerificationRequest) return false

        if (paymentRequest != other.paymentRequest) return false
        if (paymentAction != other.paymentAction) return false
        if (purchaseId != other.purchaseId) return false
        if (isPrebooking != other.isPrebooking) return false

        return true
    }

    override fun hashCode(): Int {
        var result = paymentRequest.hashCode()
        result = 31 * result + paymentAction.hashCode()
        result = 31 * result + purchaseId.hashCode()
        // The flag adds 1 when prebooking and 0 otherwise, after the running result is multiplied
        // by 31 as for the other fields.
        result = 31 * result + (if (isPrebooking) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PaymentVerificationRequest(paymentRequest=$paymentRequest, paymentAction=$paymentAction, purchaseId=$purchaseId, isPrebooking=$isPrebooking)"
    }


}
