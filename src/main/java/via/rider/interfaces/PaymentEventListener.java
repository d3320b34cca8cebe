/*
 * Receives a single PaymentEvent from the payment history.
 */
package via.rider.interfaces;

import via.rider.frontend.entity.history.PaymentEvent;

public interface PaymentEventListener {
    void onPaymentEvent(PaymentEvent paymentEntries);
}
