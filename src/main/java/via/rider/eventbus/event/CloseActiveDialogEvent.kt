package via.rider.eventbus.event

/**
 * Asks the screen to dismiss whatever dialog it shows.
 */
class CloseActiveDialogEvent
