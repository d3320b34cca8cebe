/*
 * It has a fixed message and no cause, so callers tell it apart only by its type.
 */
package via.rider.model.payments;

/**
 * The payment provider cannot handle the payment method or action asked of it.
 */
public class PaymentMethodNotSupportedException extends Exception {

    public PaymentMethodNotSupportedException() {
        super("Payment method not supported by this provider");
    }
}
