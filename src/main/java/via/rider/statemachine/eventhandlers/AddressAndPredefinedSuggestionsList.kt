/*
 * Joins favorite, suggested and history addresses into one list in that order. Favorites and
 * history must be non-null, or init throws a NullPointerException.
 */
package via.rider.statemachine.eventhandlers

import via.rider.model.SerializableSuggestion

class AddressAndPredefinedSuggestionsList(
    favoriteAddresses: List<SerializableSuggestion>?,
    suggestedAddresses: List<SerializableSuggestion>,
    historyAddresses: List<SerializableSuggestion>?
) : ArrayList<SerializableSuggestion>() {
    init {
        addAll(favoriteAddresses!!)
        addAll(suggestedAddresses)
        addAll(historyAddresses!!)
    }
}
