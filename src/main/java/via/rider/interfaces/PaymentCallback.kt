package via.rider.interfaces

import via.rider.frontend.entity.payment.PaymentNonceDetails

/**
 * [PaymentCallback] represents a callback which is
 * invoked when the submission of payment-nonce-details ends with success
 * or failed.
 *
 * @see PaymentNonceDetails
 */
interface PaymentCallback {
  /**
   * Called when the user abandons payment, separate from onError.
   */
  fun onCancel()
  fun onSuccess(nonceDetails: PaymentNonceDetails)
  fun onError(error: Throwable)
}
