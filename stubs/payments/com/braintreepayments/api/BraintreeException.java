// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

import java.io.IOException;

/** Why a payment was not made; every request in this stand-in ends with one. */
public class BraintreeException extends IOException {
    public BraintreeException(String message) {
        super(message);
    }

    static BraintreeException declined(String what) {
        return new BraintreeException(what + " declined: no payment service is available");
    }
}
