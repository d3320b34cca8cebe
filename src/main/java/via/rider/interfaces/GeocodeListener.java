/*
 * Receives geocoded addresses; the list may be null, so check it first.
 */
package via.rider.interfaces;

import android.location.Address;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public interface GeocodeListener {
    void onAddressesFound(@Nullable ArrayList<Address> addresses);
}
