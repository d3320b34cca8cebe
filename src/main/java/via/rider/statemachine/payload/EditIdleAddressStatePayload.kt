package via.rider.statemachine.payload

import via.rider.model.SerializableSuggestion

/**
 * Payload of the states that edit the origin or destination address: the text typed in each field,
 * the suggestions shown for it, and the suggestion picked.
 */
open class EditIdleAddressStatePayload(corePayload: CorePayload) : IdleStatePayload(corePayload) {
    constructor(idleStatePayload: IdleStatePayload) : this(idleStatePayload.corePayload)

    var originAddressInputText: String? = null
    var destinationAddressInputText: String? = null
    var originAddressesSuggestions: List<SerializableSuggestion>? = null
    var selectedOriginSuggestion: SerializableSuggestion?
        get() = corePayload.selectedOriginSuggestion
        set(value) { corePayload.selectedOriginSuggestion = value }
    var selectedDestinationSuggestion: SerializableSuggestion?
        get() = corePayload.selectedDestinationSuggestion
        set(value) { corePayload.selectedDestinationSuggestion = value }

    /** The suggestion the rider is adding to the favourites. */
    var addToFavoriteSuggestion: SerializableSuggestion? = null
}
