// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** A PayPal billing agreement, to keep the account for later payments. */
public class PayPalVaultRequest extends PayPalRequest {
}
