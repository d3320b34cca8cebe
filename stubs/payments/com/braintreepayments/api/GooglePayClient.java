// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

/** Google Pay through Braintree; never ready here, and every payment is declined. */
public class GooglePayClient {
    private final BraintreeClient braintreeClient;
    private GooglePayListener listener;

    public GooglePayClient(FragmentActivity activity, BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void setListener(GooglePayListener listener) {
        this.listener = listener;
    }

    public void isReadyToPay(FragmentActivity activity, GooglePayIsReadyToPayCallback callback) {
        // Always reports not ready, with no error, and asks nothing of Google Pay, which the SDK
        // would query for the device.
        callback.onResult(false, null);
    }

    public void requestPayment(FragmentActivity activity, GooglePayRequest request) {
        if (listener != null) {
            listener.onGooglePayFailure(BraintreeException.declined("Google Pay payment"));
        }
    }
}
