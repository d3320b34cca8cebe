/*
 * Models one addable payment method in both directions. Jackson reads it through the
 * fifteen-argument constructor and skips unknown keys, while client code can build it with two
 * shorter constructors that default the newer fields. The provider enum is derived from the
 * payment_provider text once, at construction, and either setter may replace it later, after which
 * the enum and the stored text can disagree. Type, provider enum and the typed dynamic input
 * values are the only mutable state. Type also takes part in equals and hashCode, so changing it
 * while the object sits in a hash set or map leaves it filed under its old hash.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A payment method the rider may add, as the server offers it: its type and name, the voucher
 * purchase link, whether it is a generic (wallet) method, the provider that handles it and the
 * dynamic fields a generic method asks for. Two infos are equal when type and name match.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentMethodInfo implements Serializable {
    /**
     * Not final, so setPaymentMethodType can replace it.
     */
    private PaymentMethodType paymentMethodType;
    private final String name;
    private final String purchaseLink;
    private final String purchaseLinkText;
    /**
     * The primitive booleans in this class read as false when their key is absent.
     */
    private final boolean supportRedeem;
    private final String promoCodeFieldPlaceholder;
    private final boolean genericPaymentMethod;
    private final boolean genericNativePaymentMethod;
    /**
     * The raw provider text. The constructor computes paymentProviderType from it, but the setters
     * change only the enum and never this string.
     */
    private final String paymentProviderString;
    private final boolean zipRequired;
    /**
     * The nine-argument constructor puts the same text here as in paymentProviderString.
     */
    private final String serverPaymentProviderType;
    private final String serverPaymentMethodType;
    /**
     * Field descriptions as loose maps, one per field, kept unparsed; the values the rider types
     * go in dynamicInputFields.
     */
    private final List<Map<String, Object>> dynamicFields;
    /**
     * Null when the server sent no server_name, and always null from the two shorter constructors.
     */
    private final String serverName;
    private final String iconUrl;
    /**
     * Derived rather than read from JSON, and kept out of the output by the getter's JsonIgnore.
     */
    private PaymentProviderType paymentProviderType;
    /**
     * Client-side only: it is in no constructor, JSON ignores it, and it stays null until
     * setDynamicInputFields is called.
     */
    private Map<String, String> dynamicInputFields;

    public PaymentMethodInfo(PaymentMethodType paymentMethodType, String name, String purchaseLink, String purchaseLinkText,
                             boolean supportRedeem, String promoCodeFieldPlaceholder, boolean genericPaymentMethod,
                             String paymentProviderString, boolean zipRequired) {
        // Chains to the full constructor with genericNativePaymentMethod set to false and the
        // provider text reused as serverPaymentProviderType. Server method type, dynamic fields,
        // server name and icon are left null. So for the name "Card", getServerName gives "Card".
        this(paymentMethodType, name, purchaseLink, purchaseLinkText, supportRedeem, promoCodeFieldPlaceholder,
                genericPaymentMethod, false, paymentProviderString, zipRequired, paymentProviderString, null, null, null, null);
    }

    public PaymentMethodInfo(PaymentMethodType paymentMethodType, String name, String purchaseLink, String purchaseLinkText,
                             boolean supportRedeem, String promoCodeFieldPlaceholder, boolean genericPaymentMethod,
                             boolean genericNativePaymentMethod, String paymentProviderString, boolean zipRequired,
                             String serverPaymentProviderType, String serverPaymentMethodType,
                             List<Map<String, Object>> dynamicFields) {
        // Same chain as above, leaving only serverName and iconUrl null.
        this(paymentMethodType, name, purchaseLink, purchaseLinkText, supportRedeem, promoCodeFieldPlaceholder,
                genericPaymentMethod, genericNativePaymentMethod, paymentProviderString, zipRequired,
                serverPaymentProviderType, serverPaymentMethodType, dynamicFields, null, null);
    }

    /**
     * Used by Jackson, and every argument may be absent, which leaves objects null and booleans
     * false.
     */
    @JsonCreator
    public PaymentMethodInfo(@JsonProperty("payment_method_type") PaymentMethodType paymentMethodType,
                             @JsonProperty("name") String name,
                             @JsonProperty("purchase_link") String purchaseLink,
                             @JsonProperty("purchase_link_text") String purchaseLinkText,
                             @JsonProperty("support_redeem") boolean supportRedeem,
                             @JsonProperty("promo_code_field_placeholder") String promoCodeFieldPlaceholder,
                             @JsonProperty("is_generic_payment_method") boolean genericPaymentMethod,
                             @JsonProperty("is_generic_native_payment_method") boolean genericNativePaymentMethod,
                             @JsonProperty("payment_provider") String paymentProviderString,
                             @JsonProperty("is_zip_required") boolean zipRequired,
                             @JsonProperty("server_payment_provider_type") String serverPaymentProviderType,
                             @JsonProperty("server_payment_method_type") String serverPaymentMethodType,
                             @JsonProperty("dynamic_fields") List<Map<String, Object>> dynamicFields,
                             @JsonProperty("server_name") String serverName,
                             @JsonProperty("icon_url") String iconUrl) {
        this.paymentMethodType = paymentMethodType;
        this.name = name;
        this.purchaseLink = purchaseLink;
        this.purchaseLinkText = purchaseLinkText;
        this.supportRedeem = supportRedeem;
        this.promoCodeFieldPlaceholder = promoCodeFieldPlaceholder;
        this.genericPaymentMethod = genericPaymentMethod;
        this.genericNativePaymentMethod = genericNativePaymentMethod;
        this.paymentProviderString = paymentProviderString;
        this.zipRequired = zipRequired;
        this.serverPaymentProviderType = serverPaymentProviderType;
        this.serverPaymentMethodType = serverPaymentMethodType;
        this.dynamicFields = dynamicFields;
        this.serverName = serverName;
        this.iconUrl = iconUrl;
        // Computed once here; later changes go through the setters, not through
        // paymentProviderString.
        this.paymentProviderType = PaymentProviderType.forValue(paymentProviderString);
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() { return paymentMethodType; }

    /**
     * Changes the equality key as well.
     */
    public void setPaymentMethodType(PaymentMethodType paymentMethodType) { this.paymentMethodType = paymentMethodType; }

    /** Sets the type from the server's method type name. */
    public void setPaymentMethodType(String paymentMethodType) { this.paymentMethodType = PaymentMethodType.forValue(paymentMethodType); }

    @JsonProperty("name")
    public String getName() { return name; }

    @JsonProperty("purchase_link")
    public String getPurchaseLink() { return purchaseLink; }

    @JsonProperty("purchase_link_text")
    public String getPurchaseLinkText() { return purchaseLinkText; }

    @JsonProperty("support_redeem")
    public boolean isSupportRedeem() { return supportRedeem; }

    @JsonProperty("promo_code_field_placeholder")
    public String getPromoCodeFieldPlaceholder() { return promoCodeFieldPlaceholder; }

    @JsonProperty("is_generic_payment_method")
    public boolean isGenericPaymentMethod() { return genericPaymentMethod; }

    @JsonProperty("is_generic_native_payment_method")
    public boolean isGenericNativePaymentMethod() { return genericNativePaymentMethod; }

    @JsonProperty("payment_provider")
    public String getPaymentProviderString() { return paymentProviderString; }

    @JsonProperty("is_zip_required")
    public boolean isZipRequired() { return zipRequired; }

    @JsonProperty("server_payment_provider_type")
    public String getServerPaymentProviderType() { return serverPaymentProviderType; }

    @JsonProperty("server_payment_method_type")
    public String getServerPaymentMethodType() { return serverPaymentMethodType; }

    @JsonProperty("dynamic_fields")
    public List<Map<String, Object>> getDynamicFields() { return dynamicFields; }

    /** The name the server knows the method by, or the shown name when it sent none. */
    @JsonProperty("server_name")
    public String getServerName() { return serverName != null ? serverName : name; }

    @JsonProperty("icon_url")
    public String getIconUrl() { return iconUrl; }

    @JsonIgnore
    public PaymentProviderType getPaymentProviderType() { return paymentProviderType; }

    /**
     * Overwrites the derived value without touching paymentProviderString, so
     * getPaymentProviderString may still report the old name.
     */
    public void setPaymentProviderType(PaymentProviderType paymentProviderType) { this.paymentProviderType = paymentProviderType; }

    /** Sets the provider from the server's provider name; an unknown name clears it. */
    public void setPaymentProviderType(String paymentProviderType) { this.paymentProviderType = PaymentProviderType.forValue(paymentProviderType); }

    /** The values the rider typed into a generic method's dynamic fields, by field key. */
    @JsonIgnore
    public Map<String, String> getDynamicInputFields() { return dynamicInputFields; }

    /**
     * Stores the caller's map itself and makes no copy.
     */
    public void setDynamicInputFields(Map<String, String> dynamicInputFields) { this.dynamicInputFields = dynamicInputFields; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaymentMethodInfo)) return false;
        PaymentMethodInfo that = (PaymentMethodInfo) o;
        // Only type and name count, so two infos with different providers, links or icons are
        // still equal. Enum identity makes == correct for the type.
        return paymentMethodType == that.paymentMethodType && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals, so equal infos share a hash.
        return Objects.hash(paymentMethodType, name);
    }

    @Override
    public String toString() {
        // Shows the derived provider enum, not the raw provider text, so after a setter call it
        // reflects the new value.
        return "PaymentMethodInfo{type=" + paymentMethodType + ", name=" + name + ", provider=" + paymentProviderType + "}";
    }
}
