/*
 * Pairs the two halves of a card, each set once in the constructor. The same JSON names sit on the
 * constructor parameters and on the getters, so reading and writing use identical keys.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** A card as sent to the server: its encrypted data and the part the rider may see. */
public class CreditCardDetails implements Serializable {
    private final EncryptedCardDetails encryptedCardDetails;
    private final ViewableCardDetails viewableCardDetails;

    /**
     * A key missing from the JSON leaves that half null; nothing here checks either half.
     */
    @JsonCreator
    public CreditCardDetails(@JsonProperty("encrypted_card_details") EncryptedCardDetails encryptedCardDetails,
                             @JsonProperty("viewable_card_details") ViewableCardDetails viewableCardDetails) {
        this.encryptedCardDetails = encryptedCardDetails;
        this.viewableCardDetails = viewableCardDetails;
    }

    @JsonProperty("encrypted_card_details")
    public EncryptedCardDetails getEncryptedCardDetails() { return encryptedCardDetails; }

    @JsonProperty("viewable_card_details")
    public ViewableCardDetails getViewableCardDetails() { return viewableCardDetails; }
}
