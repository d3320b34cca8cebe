/*
 * Contract for a screen hosting a payment flow. It exposes its activity and inflater, starts
 * payments with a PaymentCallback, and shows bitmaps, progress and dismissal.
 */
package via.rider.interfaces

import android.graphics.Bitmap
import android.view.LayoutInflater
import via.rider.activities.BaseViaRiderActivity
import via.rider.frontend.entity.purchase.PaymentAction
import via.rider.model.payments.PaymentRequest

interface PaymentScreen {
  fun getActivity(): BaseViaRiderActivity
  fun getLayoutInflater(): LayoutInflater
  fun startPayment(request: PaymentRequest, action: PaymentAction, reference: String, callback: PaymentCallback)

  fun showBitmap(bitmap: Bitmap)

  fun setProgress(progress: Int)

  fun dismiss()
}
