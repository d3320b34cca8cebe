// Stand-in for Adyen client-side card encryption (no payment service here): encryption is refused.
package com.adyen.checkout.cse.internal;

import com.adyen.checkout.core.exception.CheckoutException;
import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;

/** Encrypts card fields with the merchant's public key; refused here, so no card is added. */
public class CardEncryptorImpl {
    /**
     * Always throws CheckoutException and ignores both arguments, whereas the Adyen library
     * encrypts the card fields with the given public key.
     */
    public EncryptedCard encryptFields(Card card, String publicKey) {
        throw new CheckoutException("Card encryption declined: no payment service is available");
    }
}
