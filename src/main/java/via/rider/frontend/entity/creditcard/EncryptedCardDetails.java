/*
 * Holds four encrypted strings that this class only carries and never reads or changes. Jackson
 * fills them through the annotated constructor and writes them back through the getters under the
 * same snake_case keys.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** A card's number, security code and expiry as the payment provider encrypted them. */
public class EncryptedCardDetails implements Serializable {
    /**
     * Expiry month and year are kept as separate encrypted strings, so neither can be checked or
     * formatted here.
     */
    private final String encryptedNumber;
    private final String encryptedSecurityCode;
    private final String encryptedExpiryMonth;
    private final String encryptedExpiryYear;

    /**
     * Unlike ViewableCardDetails, this class does not itself ignore unknown keys, so an added key
     * is handled as the mapper's own setting decides; a missing key gives null.
     */
    @JsonCreator
    public EncryptedCardDetails(@JsonProperty("encrypted_number") String encryptedNumber,
                                @JsonProperty("encrypted_security_code") String encryptedSecurityCode,
                                @JsonProperty("encrypted_expiry_month") String encryptedExpiryMonth,
                                @JsonProperty("encrypted_expiry_year") String encryptedExpiryYear) {
        this.encryptedNumber = encryptedNumber;
        this.encryptedSecurityCode = encryptedSecurityCode;
        this.encryptedExpiryMonth = encryptedExpiryMonth;
        this.encryptedExpiryYear = encryptedExpiryYear;
    }

    @JsonProperty("encrypted_number")
    public String getEncryptedNumber() { return encryptedNumber; }

    @JsonProperty("encrypted_security_code")
    public String getEncryptedSecurityCode() { return encryptedSecurityCode; }

    @JsonProperty("encrypted_expiry_month")
    public String getEncryptedExpiryMonth() { return encryptedExpiryMonth; }

    @JsonProperty("encrypted_expiry_year")
    public String getEncryptedExpiryYear() { return encryptedExpiryYear; }
}
