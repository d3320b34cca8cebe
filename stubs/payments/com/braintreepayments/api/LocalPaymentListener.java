// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

public interface LocalPaymentListener {
    void onLocalPaymentSuccess(LocalPaymentNonce localPaymentNonce);

    void onLocalPaymentFailure(Exception error);
}
