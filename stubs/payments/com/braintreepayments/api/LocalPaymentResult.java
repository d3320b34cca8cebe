// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** A started local payment, waiting for the rider to approve it. */
public class LocalPaymentResult {
    private final String paymentId;

    public LocalPaymentResult(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
