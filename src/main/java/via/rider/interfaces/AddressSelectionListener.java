package via.rider.interfaces;

import via.rider.model.AddressEntity;

/**
 * Callback that receives a selected {@link AddressEntity}.
 */
public interface AddressSelectionListener {

    /**
     * Called when an address is selected.
     *
     * @param address The selected {@link AddressEntity}.
     */
    void onAddressSelected(AddressEntity address);
}
