// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** The nonce of a vaulted PayPal account. */
public class PayPalAccountNonce extends PaymentMethodNonce {
    public PayPalAccountNonce(String string) {
        super(string);
    }
}
