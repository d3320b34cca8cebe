// Stand-in for Adyen client-side card encryption (no payment service here): encryption is refused.
package com.adyen.checkout.core.exception;

/** A checkout step that could not be done. */
public class CheckoutException extends RuntimeException {
    public CheckoutException(String message) {
        super(message);
    }
}
