package via.rider.components.components.manualselection

import via.rider.frontend.entity.ride.RideLocation

// Callback invoked when the user taps an item in the manual-selection list.
interface OnManualSelectionItemSelectedListener {
    /**
     * Receives the RideLocation from the tapped row, exactly as it was passed to setItems.
     */
    fun onItemSelected(manualSelectionWhitelistItem: RideLocation)
}
