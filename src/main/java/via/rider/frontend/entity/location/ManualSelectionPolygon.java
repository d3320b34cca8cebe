/*
 * Holds one service area read from the server. Jackson builds it through the annotated
 * constructor, then fills supplier, style and overlay through their setters, and the same
 * annotations write it back under the same keys. The outline arrives as this package's LatLng
 * list; client code converts it and stores the result with setGoogleTypLatLng. Only that converted
 * list is kept out of both JSON and Java serialization. A missing outline becomes an empty list,
 * so callers may iterate it without a null check.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.ride.RideSupplier;

/**
 * A service-area polygon: its outline as the server sends it, and the same outline in Google's
 * LatLng type, filled in on the client ({@link #setGoogleTypLatLng}) and never sent.
 */
public class ManualSelectionPolygon implements Serializable {
    private final int id;
    private final Long cityId;
    private final String label;
    private final List<LatLng> latLngList;
    private final boolean airport;
    private final boolean manualWhitelistSelection;
    /**
     * Supplier and style are not constructor arguments: Jackson sets them through their setters
     * after construction, so each stays null when its key is missing.
     */
    @Nullable
    private RideSupplier supplier;
    @Nullable
    private String style;
    /**
     * Also set only through its setter, so it stays false when is_overlay is absent.
     */
    private boolean overlay;
    /**
     * Transient, so Java serialization skips it. Deserialization does not run field initializers,
     * so it comes back null rather than empty until setGoogleTypLatLng is called again.
     */
    @JsonIgnore
    private transient List<com.google.android.gms.maps.model.LatLng> googleTypLatLngList = new ArrayList<>();

    @JsonCreator
    public ManualSelectionPolygon(@JsonProperty("id") int id,
                                  @JsonProperty("city_id") Long cityId,
                                  @JsonProperty("label") String label,
                                  @JsonProperty("polygon") List<LatLng> latLngList,
                                  @JsonProperty("is_airport") boolean airport,
                                  @JsonProperty("is_manual_whitelist_selection") boolean manualWhitelistSelection) {
        this.id = id;
        this.cityId = cityId;
        this.label = label;
        // A null or absent polygon key becomes an empty list here, so the final field is never
        // null.
        this.latLngList = latLngList != null ? latLngList : new ArrayList<>();
        this.airport = airport;
        this.manualWhitelistSelection = manualWhitelistSelection;
    }

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return cityId;
    }

    @JsonProperty("label")
    public String getLabel() {
        return label;
    }

    @JsonProperty("polygon")
    public List<LatLng> getLatLngList() {
        return latLngList;
    }

    @JsonProperty("is_airport")
    public boolean isAirport() {
        return airport;
    }

    @JsonProperty("is_manual_whitelist_selection")
    public boolean isManualWhitelistSelection() {
        return manualWhitelistSelection;
    }

    @JsonIgnore
    public List<com.google.android.gms.maps.model.LatLng> getGoogleTypLatLngList() {
        return googleTypLatLngList;
    }

    @JsonIgnore
    public void setGoogleTypLatLng(List<com.google.android.gms.maps.model.LatLng> googleTypLatLngList) {
        // Replaces the list with the caller's own instance and makes no copy; passing null makes
        // the getter return null.
        this.googleTypLatLngList = googleTypLatLngList;
    }

    /** The service (shared taxi, van...) that operates in this area; null when the server names none. */
    @Nullable
    @JsonProperty("supplier")
    public RideSupplier getSupplier() {
        return supplier;
    }

    @JsonProperty("supplier")
    public void setSupplier(@Nullable RideSupplier supplier) {
        this.supplier = supplier;
    }

    /** How the area's boundary is drawn (the server's style name); null for the plain line. */
    @Nullable
    @JsonProperty("style")
    public String getStyle() {
        return style;
    }

    @JsonProperty("style")
    public void setStyle(@Nullable String style) {
        this.style = style;
    }

    /** An area drawn over another one; its boundary does not count as a visible service area of its own. */
    @JsonProperty("is_overlay")
    public boolean isOverlay() {
        return overlay;
    }

    @JsonProperty("is_overlay")
    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }
}
