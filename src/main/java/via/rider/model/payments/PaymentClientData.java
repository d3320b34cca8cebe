/*
 * Carries the SEPA account holder's name and IBAN, and can be built from JSON and written back to
 * it.
 */
package via.rider.model.payments;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** Bank account details the rider enters for a SEPA direct debit: the holder's name and the IBAN. */
public class PaymentClientData implements Serializable {
    private final String ownerName;
    private final String iban;

    /**
     * Jackson passes the JSON keys "owner_name" and "iban" into this constructor, and the getters
     * write out the same keys, so a round trip keeps both values.
     */
    @JsonCreator
    public PaymentClientData(@JsonProperty("owner_name") String ownerName, @JsonProperty("iban") String iban) {
        this.ownerName = ownerName;
        this.iban = iban;
    }

    @JsonProperty("owner_name")
    public String getOwnerName() { return ownerName; }

    @JsonProperty("iban")
    public String getIban() { return iban; }
}
