/*
 * Receives payment method changes. Added, selected and removed each carry the method's details,
 * while cancellation and retry take no arguments.
 */
package via.rider.interfaces;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

public interface PaymentMethodListener {

    void onPaymentMethodAdded(PaymentMethodDetails paymentMethod);

    void onPaymentCancelled();

    void onPaymentRetry();

    void onPaymentMethodSelected(PaymentMethodDetails paymentMethod);

    void onPaymentMethodRemoved(PaymentMethodDetails paymentMethod);
}
