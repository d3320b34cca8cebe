// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** Whether 3-D Secure could shift liability for a card. */
public class ThreeDSecureInfo {
    private final boolean liabilityShiftPossible;

    public ThreeDSecureInfo(boolean liabilityShiftPossible) {
        this.liabilityShiftPossible = liabilityShiftPossible;
    }

    public boolean isLiabilityShiftPossible() {
        return liabilityShiftPossible;
    }
}
