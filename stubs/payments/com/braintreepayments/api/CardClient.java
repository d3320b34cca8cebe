// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** Tokenizes cards; here every card is declined. */
public class CardClient {
    private final BraintreeClient braintreeClient;

    public CardClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    public void tokenize(Card card, CardTokenizeCallback callback) {
        callback.onResult(null, BraintreeException.declined("Card tokenization"));
    }
}
