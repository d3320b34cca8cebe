/*
 * Name and contact are final constructor values; the other fields are mutable and Jackson fills
 * them through setters. NON_NULL inclusion drops every null field on writing, so a profile built
 * from just name and contact sends only those two keys, not wav_required, the field lists or the
 * toggle text as nulls. Because name and contact are final, changing either one means building a
 * new profile.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;

/**
 * The rider's own details: name and contact, whether rides must come with a wheelchair-accessible
 * vehicle, and, from the server, which account fields are locked or hidden and the text beside the
 * mailing-list toggle. The whole profile is sent back by UpdateProfileRequest.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RiderProfile implements Serializable {
    private final PersonName name;
    private final ContactDetails contact;
    /**
     * A Boolean so an unset value stays null and is left out of the JSON; a boolean would always
     * send false.
     */
    private Boolean wavRequired;
    /**
     * Null, not empty, when the server sends no list.
     */
    private List<DisabledAccountFields> disabledAccountFields;
    private List<HiddenAccountFields> hiddenAccountFields;
    private String marketingToggleText;

    /**
     * Only name and contact are constructor inputs; the other keys reach the object through the
     * setters after construction.
     */
    @JsonCreator
    public RiderProfile(@JsonProperty("name") PersonName name, @JsonProperty("contact") ContactDetails contact) {
        this.name = name;
        this.contact = contact;
    }

    @JsonProperty("name")
    public PersonName getName() {
        return name;
    }

    @JsonProperty("contact")
    public ContactDetails getContact() {
        return contact;
    }

    @JsonProperty("wav_required")
    public Boolean getWavRequired() {
        return wavRequired;
    }

    @JsonProperty("wav_required")
    public void setWavRequired(Boolean wavRequired) {
        this.wavRequired = wavRequired;
    }

    @JsonProperty("disabled_account_fields")
    public List<DisabledAccountFields> getDisabledAccountFields() {
        return disabledAccountFields;
    }

    @JsonProperty("disabled_account_fields")
    public void setDisabledAccountFields(List<DisabledAccountFields> disabledAccountFields) {
        this.disabledAccountFields = disabledAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    public List<HiddenAccountFields> getHiddenAccountFields() {
        return hiddenAccountFields;
    }

    @JsonProperty("hidden_account_fields")
    public void setHiddenAccountFields(List<HiddenAccountFields> hiddenAccountFields) {
        this.hiddenAccountFields = hiddenAccountFields;
    }

    @JsonProperty("marketing_toggle_text")
    public String getMarketingToggleText() {
        return marketingToggleText;
    }

    @JsonProperty("marketing_toggle_text")
    public void setMarketingToggleText(String marketingToggleText) {
        this.marketingToggleText = marketingToggleText;
    }
}
