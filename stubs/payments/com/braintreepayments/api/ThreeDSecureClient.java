// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

/** Runs 3-D Secure verifications; here every verification is declined. */
public class ThreeDSecureClient {
    private final BraintreeClient braintreeClient;
    private ThreeDSecureListener listener;

    public ThreeDSecureClient(FragmentActivity activity, BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void setListener(ThreeDSecureListener listener) {
        this.listener = listener;
    }

    public void performVerification(FragmentActivity activity, ThreeDSecureRequest request, ThreeDSecureResultCallback callback) {
        // Declined at once with no 3-D Secure lookup, which the SDK runs through Braintree.
        callback.onResult(null, BraintreeException.declined("3-D Secure verification"));
    }

    public void continuePerformVerification(FragmentActivity activity, ThreeDSecureRequest request, ThreeDSecureResult result) {
        if (listener != null) {
            listener.onThreeDSecureFailure(BraintreeException.declined("3-D Secure verification"));
        }
    }
}
