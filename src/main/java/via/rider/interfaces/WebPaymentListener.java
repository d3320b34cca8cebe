package via.rider.interfaces;

import android.view.View;

import via.rider.activities.BaseViaRiderActivity;

/**
 * An announcement dialog listener told of the payment method that the web payment screen returned:
 * its nonce, type and whether it is PayPal, with the progress view to stop and the screen's token.
 */
public interface WebPaymentListener extends AnnouncementDialogListener {
    void onPaymentMethodReceived(BaseViaRiderActivity activity, String nonce, String paymentType, boolean isPayPal, View progress,
                                 String token);

    @Override
    default void onDialogAction(BaseViaRiderActivity activity, String nonce, String paymentType, boolean isPayPal, View progress,
                                String token) {
        onPaymentMethodReceived(activity, nonce, paymentType, isPayPal, progress, token);
    }
}
