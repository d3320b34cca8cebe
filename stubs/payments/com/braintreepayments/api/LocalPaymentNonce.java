// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** The nonce of an approved local payment. */
public class LocalPaymentNonce extends PaymentMethodNonce {
    public LocalPaymentNonce(String string) {
        super(string);
    }
}
