package via.rider.model

/** The trip markers a state may place on the map. */
enum class MarkerType { ORIGIN_MARKER, DESTINATION_MARKER, PICKUP_MARKER, DROPOFF_MARKER }
