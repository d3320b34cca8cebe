// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

/** Local payments through Braintree; every payment is declined. */
public class LocalPaymentClient {
    private final BraintreeClient braintreeClient;
    private LocalPaymentListener listener;

    public LocalPaymentClient(FragmentActivity activity, BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void setListener(LocalPaymentListener listener) {
        this.listener = listener;
    }

    public void startPayment(LocalPaymentRequest request, LocalPaymentStartCallback callback) {
        // Fails at once without creating any payment; the SDK creates it with Braintree first.
        callback.onResult(null, BraintreeException.declined("Local payment"));
    }

    public void approvePayment(FragmentActivity activity, LocalPaymentResult result) {
        if (listener != null) {
            listener.onLocalPaymentFailure(BraintreeException.declined("Local payment"));
        }
    }
}
