package via.rider.eventbus.event

/** The searching-for-driver screen has opened. */
class SearchingForDriverShownEvent
