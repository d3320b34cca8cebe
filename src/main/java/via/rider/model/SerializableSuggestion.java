/*
 * Wraps every row of the suggestions list in one serializable shape: headers carry only their
 * type, and every place row is turned into a favorite, so the list reads coordinates and names the
 * same way whatever the source was. Each constructor picks the row type itself: a header takes the
 * type it is given, a saved favorite becomes a favorite element, and anything else becomes a place
 * element. The place id is kept only for geocoded or predicted places.
 */
package via.rider.model;

import android.location.Address;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * One row of the address suggestions list: a section header, or a place (favorite, history entry,
 * geocoded or predicted place) held as a favorite-shaped address, with the place id when the
 * place still has to be looked up.
 */
public class SerializableSuggestion implements Serializable {

    /** Type of a favorite made from an address that is no saved favorite (history, places). */
    private static final int NOT_A_FAVORITE = -1;

    private SuggestionType suggestionType;
    @Nullable
    private SerializableFavorite serializableFavorite;
    @Nullable
    private String placeId;
    private boolean addedToFavorite;

    /** A section header. */
    public SerializableSuggestion(SuggestionType suggestionType) {
        // The favorite stays null here, so getSerializableFavorite answers null for a header row.
        this.suggestionType = suggestionType;
    }

    /** A saved favorite, or any other address (shown as a place). */
    public SerializableSuggestion(SerializableAddress address) {
        // A saved favorite is kept as the same object, so its id, name and type carry through
        // unchanged.
        if (address instanceof SerializableFavorite) {
            serializableFavorite = (SerializableFavorite) address;
            suggestionType = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
        } else {
            // The copy has id 0 and type NOT_A_FAVORITE, and its short address also serves as its
            // name, so the row shows the same label that was saved with the address.
            serializableFavorite = new SerializableFavorite(address.getLatitude(), address.getLongitude(),
                    address.getDesc(), NOT_A_FAVORITE, address.getShortAddress());
            serializableFavorite.setName(address.getShortAddress());
            suggestionType = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
        }
    }

    /** A geocoded or predicted place; its first address line names it. */
    public SerializableSuggestion(Address address, @Nullable String placeId) {
        // A max line index of -1 means the address has no lines, so the feature name is used
        // instead.
        String name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
        StringBuilder desc = new StringBuilder();
        // Joins every address line with ", ". For example, the lines "1 Main St" and "Springfield"
        // give the name "1 Main St" and the description "1 Main St, Springfield".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (desc.length() > 0) desc.append(", ");
            desc.append(address.getAddressLine(i));
        }
        // A missing latitude or longitude becomes 0. An address with no lines gets an empty
        // description, so the name is used as the description instead.
        serializableFavorite = new SerializableFavorite(
                address.hasLatitude() ? address.getLatitude() : 0, address.hasLongitude() ? address.getLongitude() : 0,
                desc.length() > 0 ? desc.toString() : name, NOT_A_FAVORITE, name);
        serializableFavorite.setName(name);
        this.placeId = placeId;
        suggestionType = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    public void setSuggestionType(SuggestionType suggestionType) {
        this.suggestionType = suggestionType;
    }

    /** Whether the rider has just added this place to the favorites. */
    public boolean isAddedToFavorite() {
        return addedToFavorite;
    }

    public void setAddedToFavorite(boolean addedToFavorite) {
        this.addedToFavorite = addedToFavorite;
    }

    public SerializableFavorite getSerializableFavorite() {
        return serializableFavorite;
    }

    @Nullable
    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        return "SerializableSuggestion(" + suggestionType + ", " + serializableFavorite + ", " + placeId + ")";
    }
}
