/*
 * AvailablePaymentMethodsView calls this whenever its open method changes.
 */
package via.rider.components.payment.addpaymentmethod;

import androidx.annotation.NonNull;

import via.rider.frontend.entity.payment.PaymentMethodInfo;

/** Hears the rider open (active) or close a payment method in the list of methods to add. */
public interface PaymentMethodSelectionListener {
    /**
     * When the open method changes, the old one arrives with false before the new one with true.
     */
    void onPaymentMethodSelected(@NonNull PaymentMethodInfo paymentMethod, boolean isActive);
}
