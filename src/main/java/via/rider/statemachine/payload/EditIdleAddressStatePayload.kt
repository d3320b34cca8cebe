/*
 * Extends the idle payload with address editing: the picked suggestions live on the shared core
 * payload, while the typed text and the origin suggestion list live on this object.
 */
package via.rider.statemachine.payload

import via.rider.model.SerializableSuggestion

/**
 * Payload of the states that edit the origin or destination address: the text typed in each field,
 * the suggestions shown for it, and the suggestion picked.
 */
open class EditIdleAddressStatePayload(corePayload: CorePayload) : IdleStatePayload(corePayload) {
    /**
     * Shares the idle payload's core payload but copies none of its own fields, so flags such as
     * isReadyForProposal restart at their defaults.
     */
    constructor(idleStatePayload: IdleStatePayload) : this(idleStatePayload.corePayload)

    var originAddressInputText: String? = null
    var destinationAddressInputText: String? = null
    /** The origin suggestions listed (none, never null: the sheet reads a list, also after a swap). */
    var originAddressesSuggestions: List<SerializableSuggestion>? = emptyList()
        set(value) { field = value ?: emptyList() }
    /**
     * Read and written on the core payload, so a pick survives when this payload is replaced by
     * another built on the same core.
     */
    var selectedOriginSuggestion: SerializableSuggestion?
        get() = corePayload.selectedOriginSuggestion
        set(value) { corePayload.selectedOriginSuggestion = value }
    var selectedDestinationSuggestion: SerializableSuggestion?
        get() = corePayload.selectedDestinationSuggestion
        set(value) { corePayload.selectedDestinationSuggestion = value }

    /** The suggestion the rider is adding to the favourites. */
    var addToFavoriteSuggestion: SerializableSuggestion? = null
}
