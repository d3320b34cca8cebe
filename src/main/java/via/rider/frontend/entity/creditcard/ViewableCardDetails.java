/*
 * Holds a saved card's displayable data, which Jackson reads through the annotated constructor;
 * the getters write it back under the same keys. Two getters reshape their field: the last-digits
 * getter trims to four characters and the corporate flag turns null into false, so a written copy
 * can differ from what was read.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** The part of a saved card the rider may see: holder name, billing zip, brand, last digits, flags. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ViewableCardDetails implements Serializable {
    private final String ccName;
    private final String billingZip;
    private final String creditCardType;
    private final Long id;
    /**
     * This field is primitive, so under Jackson's default settings a missing is_default reads as
     * false, not null.
     */
    private final boolean isDefault;
    private final String lastFourDigits;
    private final String expiration;
    private final boolean commuterBenefit;
    /**
     * This field is boxed, so an absent is_corporate_only stays null here; isCorporateOnly maps
     * that null to false.
     */
    private final Boolean corporateOnly;

    @JsonCreator
    public ViewableCardDetails(@JsonProperty("cc_name") String ccName,
                               @JsonProperty("billing_zip") String billingZip,
                               @JsonProperty("credit_card_type") String creditCardType,
                               @JsonProperty("id") Long id,
                               @JsonProperty("is_default") boolean isDefault,
                               @JsonProperty("last_four_digits") String lastFourDigits,
                               @JsonProperty("expiration") String expiration,
                               @JsonProperty("is_commuter_benefit") boolean commuterBenefit,
                               @JsonProperty("is_corporate_only") Boolean corporateOnly) {
        this.ccName = ccName;
        this.billingZip = billingZip;
        this.creditCardType = creditCardType;
        this.id = id;
        this.isDefault = isDefault;
        this.lastFourDigits = lastFourDigits;
        this.expiration = expiration;
        this.commuterBenefit = commuterBenefit;
        this.corporateOnly = corporateOnly;
    }

    @JsonProperty("cc_name")
    public String getCCName() { return ccName; }

    @JsonProperty("billing_zip")
    public String getBillingZip() { return billingZip; }

    @JsonProperty("credit_card_type")
    public String getCreditCardType() { return creditCardType; }

    @JsonProperty("id")
    public Long getId() { return id; }

    /**
     * The explicit name is needed because, from an is-prefixed getter alone, Jackson would derive
     * "default", not "is_default".
     */
    @JsonProperty("is_default")
    public boolean isDefault() { return isDefault; }

    /** The last four digits of the number, also when a longer masked number was given. */
    @JsonProperty("last_four_digits")
    public String getLastFourDigits() {
        // Null and strings of at most four characters are returned unchanged; for example, "123"
        // stays "123".
        if (lastFourDigits == null || lastFourDigits.length() <= 4) return lastFourDigits;
        // Keeps only the tail: a 16-character "XXXXXXXXXXXX4321" gives substring(12), which is
        // "4321".
        return lastFourDigits.substring(lastFourDigits.length() - 4);
    }

    @JsonProperty("expiration")
    public String getExpiration() { return expiration; }

    @JsonProperty("is_commuter_benefit")
    public boolean isCommuterBenefit() { return commuterBenefit; }

    @JsonProperty("is_corporate_only")
    public boolean isCorporateOnly() { return Boolean.TRUE.equals(corporateOnly); }
}
