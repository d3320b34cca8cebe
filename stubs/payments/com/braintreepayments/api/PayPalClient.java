// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

/** PayPal through Braintree; every account request is declined. */
public class PayPalClient {
    private final BraintreeClient braintreeClient;
    private PayPalListener listener;

    public PayPalClient(FragmentActivity activity, BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void setListener(PayPalListener listener) {
        this.listener = listener;
    }

    public void tokenizePayPalAccount(FragmentActivity activity, PayPalRequest request) {
        // Opens no browser: the listener gets a failure at once, and with no listener set nothing
        // happens.
        if (listener != null) {
            listener.onPayPalFailure(BraintreeException.declined("PayPal account"));
        }
    }

    public void onBrowserSwitchResult(BrowserSwitchResult result, PayPalBrowserSwitchResultCallback callback) {
        callback.onResult(null, BraintreeException.declined("PayPal account"));
    }
}
