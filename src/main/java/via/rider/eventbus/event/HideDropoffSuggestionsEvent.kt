package via.rider.eventbus.event

/**
 * Asks the booking flow to hide the drop-off suggestions.
 */
class HideDropoffSuggestionsEvent
