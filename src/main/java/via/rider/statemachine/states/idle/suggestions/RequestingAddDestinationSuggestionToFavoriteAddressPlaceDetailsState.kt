package via.rider.statemachine.states.idle.suggestions

import via.rider.statemachine.payload.EditIdleAddressStatePayload

/** Requesting add destination suggestion to favorite address place details. */
open class RequestingAddDestinationSuggestionToFavoriteAddressPlaceDetailsState : EditDestinationAddressState()
