// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** What a 3-D Secure verification is asked for: nonce, amount and protocol version. */
public class ThreeDSecureRequest {
    private String versionRequested;
    private String nonce;
    private String amount;

    public void setVersionRequested(String versionRequested) {
        this.versionRequested = versionRequested;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
