package via.rider.statemachine.payload

/** Kinds of map markers the rider can click. */
enum class MapMarkerType { POI, MERGED_POI, FAVORITE }
