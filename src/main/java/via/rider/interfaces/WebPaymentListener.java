/*
 * Adapts the generic announcement-dialog action to a payment callback. The default onDialogAction
 * forwards all six arguments unchanged, so an implementer only writes onPaymentMethodReceived.
 */
package via.rider.interfaces;

import android.view.View;

import via.rider.activities.BaseViaRiderActivity;

/**
 * Receives the payment method made on the web payment screen (its nonce and type); as an
 * announcement listener, the screen's action hands these over.
 */
public interface WebPaymentListener extends AnnouncementDialogListener {

    void onPaymentMethodReceived(BaseViaRiderActivity activity, String nonce, String paymentType, boolean isPayPal,
                                 View progress, String token);

    /**
     * The arguments keep the same order both ways; overriding this method instead would bypass
     * onPaymentMethodReceived.
     */
    @Override
    default void onDialogAction(BaseViaRiderActivity activity, String nonce, String paymentType, boolean isPayPal,
                                View progress, String token) {
        onPaymentMethodReceived(activity, nonce, paymentType, isPayPal, progress, token);
    }
}
