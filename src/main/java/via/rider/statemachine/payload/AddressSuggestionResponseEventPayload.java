/*
 * Pairs a search term with its address results in final fields, read back through two getters.
 */
package via.rider.statemachine.payload;

import android.location.Address;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * The places geocoding found for what the rider typed, with that search term (so answers to stale
 * input can be dropped). No answer counts as no places.
 */
public class AddressSuggestionResponseEventPayload {

    private final String searchTerm;
    private final List<Address> addresses;

    public AddressSuggestionResponseEventPayload(String searchTerm, @Nullable List<Address> addresses) {
        this.searchTerm = searchTerm;
        // A null list becomes the shared immutable empty list, so getAddresses never returns null;
        // a non-null list is kept by reference, so later changes by the caller show through.
        this.addresses = addresses != null ? addresses : Collections.emptyList();
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
