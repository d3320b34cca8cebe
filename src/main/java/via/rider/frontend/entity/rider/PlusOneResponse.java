/*
 * Holds the passenger and item lists parsed from JSON and joins them on demand. Both lists are
 * final and may be null, because the no-argument constructor and missing keys both leave them
 * null. getAllPlusOneTypes copes with this.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A selection of extra passengers: the passenger types and the item types (luggage, strollers...) with their counts. */
public class PlusOneResponse implements Serializable {
    private final List<PlusOneType> plusOneTypesPassengers;
    private final List<PlusOneType> plusOneTypesItems;

    /**
     * Builds a selection with both lists null.
     */
    public PlusOneResponse() {
        this(null, null);
    }

    @JsonCreator
    public PlusOneResponse(@JsonProperty("plus_one_type_passengers") List<PlusOneType> plusOneTypesPassengers,
                           @JsonProperty("plus_one_type_items") List<PlusOneType> plusOneTypesItems) {
        this.plusOneTypesPassengers = plusOneTypesPassengers;
        this.plusOneTypesItems = plusOneTypesItems;
    }

    @JsonProperty("plus_one_type_passengers")
    public List<PlusOneType> getPlusOneTypesPassengers() {
        return plusOneTypesPassengers;
    }

    @JsonProperty("plus_one_type_items")
    public List<PlusOneType> getPlusOneTypesItems() {
        return plusOneTypesItems;
    }

    /** The passenger types followed by the item types. */
    @JsonIgnore
    public List<PlusOneType> getAllPlusOneTypes() {
        // Returns a new list on each call, so adding to or removing from it leaves the stored
        // lists unchanged. The elements are the same objects, though, so setting a count on one
        // changes it here too. With passengers [A, B] and items null, it returns [A, B]; with both
        // null, it returns an empty list.
        List<PlusOneType> all = new ArrayList<>();
        if (plusOneTypesPassengers != null) all.addAll(plusOneTypesPassengers);
        if (plusOneTypesItems != null) all.addAll(plusOneTypesItems);
        return all;
    }
}
