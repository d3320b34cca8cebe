/*
 * Models one concession parsed from JSON. Every server value is final except the enabled flag,
 * which setEnabled can change after parsing. The drawable icon ids are separate from the icon URLs
 * the server sends: Jackson ignores them, and they stay 0 until the setters are called.
 * dynamicFields is never null.
 */
package via.rider.frontend.entity.rider.concessions;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * One concession the rider can switch on or off (e.g. wheelchair-accessible vehicle), with the
 * inputs it needs. The icons shown for it are set by the app (drawable ids, 0 when none).
 */
public class ConcessionSetting {

    private final String id;
    @Nullable
    private final String name;
    @Nullable
    private final String description;
    /**
     * The only server value that can change after parsing; since the getter carries is_enabled,
     * writing the setting sends the current value, not the parsed one.
     */
    private boolean enabled;
    private final boolean editable;
    @Nullable
    private final String enabledIconUrl;
    @Nullable
    private final String disabledIconUrl;
    @Nullable
    private final String infoUrl;
    private final List<ConcessionDynamicField> dynamicFields;
    @DrawableRes
    private int enabledIcon;
    @DrawableRes
    private int disabledIcon;

    /**
     * enabled and editable are primitives, so with Jackson's default settings a missing is_enabled
     * or is_editable key gives false rather than failing.
     */
    @JsonCreator
    public ConcessionSetting(@JsonProperty("id") String id,
                             @JsonProperty("name") @Nullable String name,
                             @JsonProperty("description") @Nullable String description,
                             @JsonProperty("is_enabled") boolean enabled,
                             @JsonProperty("is_editable") boolean editable,
                             @JsonProperty("enabled_icon_url") @Nullable String enabledIconUrl,
                             @JsonProperty("disabled_icon_url") @Nullable String disabledIconUrl,
                             @JsonProperty("info_url") @Nullable String infoUrl,
                             @JsonProperty("dynamic_fields") @Nullable List<ConcessionDynamicField> dynamicFields) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.enabled = enabled;
        this.editable = editable;
        this.enabledIconUrl = enabledIconUrl;
        this.disabledIconUrl = disabledIconUrl;
        this.infoUrl = infoUrl;
        // Replaces a missing list with the shared immutable empty list. Callers can loop without a
        // null check, but Collections.emptyList() throws if anything is added to it.
        this.dynamicFields = dynamicFields != null ? dynamicFields : Collections.emptyList();
    }

    @JsonProperty("id")
    public String getId() {
        return id;
    }

    @JsonProperty("name")
    @Nullable
    public String getName() {
        return name;
    }

    @JsonProperty("description")
    @Nullable
    public String getDescription() {
        return description;
    }

    @JsonProperty("is_enabled")
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @JsonProperty("is_editable")
    public boolean isEditable() {
        return editable;
    }

    @JsonProperty("enabled_icon_url")
    @Nullable
    public String getEnabledIconUrl() {
        return enabledIconUrl;
    }

    @JsonProperty("disabled_icon_url")
    @Nullable
    public String getDisabledIconUrl() {
        return disabledIconUrl;
    }

    @JsonProperty("info_url")
    @Nullable
    public String getInfoUrl() {
        return infoUrl;
    }

    @JsonProperty("dynamic_fields")
    public List<ConcessionDynamicField> getDynamicFields() {
        return dynamicFields;
    }

    /**
     * Kept out of JSON, so the icon ids are never sent to the server or read from it; a freshly
     * parsed setting returns 0 here.
     */
    @JsonIgnore
    public int getEnabledIcon() {
        return enabledIcon;
    }

    @JsonIgnore
    public void setEnabledIcon(@DrawableRes int enabledIcon) {
        this.enabledIcon = enabledIcon;
    }

    @JsonIgnore
    public int getDisabledIcon() {
        return disabledIcon;
    }

    @JsonIgnore
    public void setDisabledIcon(@DrawableRes int disabledIcon) {
        this.disabledIcon = disabledIcon;
    }
}
