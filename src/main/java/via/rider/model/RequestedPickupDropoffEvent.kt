/*
 * Keeps one shared snapshot of the pickup and drop-off choices in a companion field guarded by the
 * class lock. Setters change only the caller's copy, and a push stores a further copy, so the last
 * push wins wholesale: two callers working on copies overwrite each other's fields, not merge
 * them. toAnalyticsParams flattens one instance into named parameters for logging.
 */
package via.rider.model

import com.google.android.gms.maps.model.LatLng
import via.rider.frontend.entity.location.ManualSelectionPolygon

/**
 * What the rider chose for pickup and drop-off during one request flow (how each was selected,
 * addresses, coordinates, flow start time), kept for the booking-flow analytics logs.
 *
 * Callers take a copy with [getFromAnalyticsContext], change it and call [pushToAnalyticsContext]:
 * only pushed changes are seen by the next reader.
 */
class RequestedPickupDropoffEvent private constructor(source: RequestedPickupDropoffEvent?) {

    /**
     * Each field is copied from the source, or starts null (zero for flowStartTs) when there is
     * none, which is how the first snapshot starts empty. The copy is shallow, so LatLng and
     * polygon references are shared between copies.
     */
    var pickupSelectionMethod: String? = source?.pickupSelectionMethod
    var pickupSelectionType: String? = source?.pickupSelectionType
    var dropoffSelectionMethod: String? = source?.dropoffSelectionMethod
    var dropoffSelectionType: String? = source?.dropoffSelectionType
    var pickupTypeInType: String? = source?.pickupTypeInType
    var dropoffTypeInType: String? = source?.dropoffTypeInType
    var pickupAddress: String? = source?.pickupAddress
    var dropoffAddress: String? = source?.dropoffAddress
    var pickupLatLng: LatLng? = source?.pickupLatLng
    var dropoffLatLng: LatLng? = source?.dropoffLatLng
    var dropoffSuggestionIndex: Int? = source?.dropoffSuggestionIndex
    /**
     * Zero stands for no start time, and toAnalyticsParams leaves the timestamp out unless it is
     * positive.
     */
    var flowStartTs: Long = source?.flowStartTs ?: 0L
    var originPolygon: ManualSelectionPolygon? = source?.originPolygon
    var destinationPolygon: ManualSelectionPolygon? = source?.destinationPolygon

    /**
     * Method and type are set together, so a type from an earlier selection is replaced, even by
     * null.
     */
    fun setPickupSelectionOption(method: String?, type: String?) {
        pickupSelectionMethod = method
        pickupSelectionType = type
    }

    fun setDropoffSelectionOption(method: String?, type: String?) {
        dropoffSelectionMethod = method
        dropoffSelectionType = type
    }

    /** Sets the selection method of the pickup, keeping the type chosen before. */
    fun setSelectionOption(method: String?) {
        pickupSelectionMethod = method
    }

    fun setPickupDropoffAddresses(pickup: String?, dropoff: String?, pickupLatLng: LatLng?, dropoffLatLng: LatLng?) {
        pickupAddress = pickup
        dropoffAddress = dropoff
        this.pickupLatLng = pickupLatLng
        this.dropoffLatLng = dropoffLatLng
    }

    /**
     * A suggestion picked from the address menu: the type is the first matching kind (favorite,
     * place, airport, manual, other), favorites keep their favorite type, and the text typed in
     * the edited field is the "type in type".
     */
    fun setSelectionFromMenu(
        isFavorite: Boolean,
        isPlace: Boolean,
        isOther: Boolean,
        isAirport: Boolean,
        isManual: Boolean,
        favoriteType: Int,
        locationSelectionState: LocationSelectionState,
        originInput: String?,
        destinationInput: String?,
    ) {
        // Branch order decides the type when several flags are true: a favorite that is also a
        // place is logged by its favorite type name, and a place that is also an airport is logged
        // as "place". With every flag false, the type becomes null.
        val type = when {
            isFavorite -> favoriteTypeName(favoriteType)
            isPlace -> "place"
            isAirport -> "airport"
            isManual -> "manual_selection"
            isOther -> "other"
            else -> null
        }
        // Any state other than PICKUP writes the drop-off side. Only the input of the field being
        // edited is kept as its type-in text; the other input is ignored.
        if (locationSelectionState == LocationSelectionState.PICKUP) {
            setPickupSelectionOption("from_list", type)
            pickupTypeInType = originInput
        } else {
            setDropoffSelectionOption("from_list", type)
            dropoffTypeInType = destinationInput
        }
    }

    fun selectDropoffSuggestion(suggestion: SerializableSuggestion?, indexInList: Int, isFromMap: Boolean) {
        dropoffSelectionMethod = if (isFromMap) "map" else "from_list"
        // A type set earlier, from the menu or the map, wins over the suggestion's type. Only when
        // none is set is the suggestion type's enum name stored, lower-cased. A null suggestion or
        // type leaves the type null.
        if (dropoffSelectionType == null) {
            dropoffSelectionType = suggestion?.suggestionType?.name?.lowercase()
        }
        // The index is stored even when the pick came from the map.
        dropoffSuggestionIndex = indexInList
    }

    fun selectFavoriteFromMap(favoriteType: Int, locationSelectionState: LocationSelectionState) {
        if (locationSelectionState == LocationSelectionState.PICKUP) {
            // A favorite picked on the map is logged with method "map" and its favorite type name,
            // replacing any earlier type.
            setPickupSelectionOption("map", favoriteTypeName(favoriteType))
        } else {
            setDropoffSelectionOption("map", favoriteTypeName(favoriteType))
        }
    }

    fun pushToAnalyticsContext() {
        synchronized(RequestedPickupDropoffEvent::class.java) {
            // A copy is stored, not this object, so later changes to this instance stay local
            // until it is pushed again.
            current = RequestedPickupDropoffEvent(this)
        }
    }

    /** The values set so far, by analytics parameter name; unset ones are left out. */
    fun toAnalyticsParams(): Map<String, String> {
        // LinkedHashMap keeps insertion order, so parameters come out in the order of the lines
        // below.
        val params = LinkedHashMap<String, String>()
        pickupSelectionMethod?.let { params["pickup_selection_method"] = it }
        pickupSelectionType?.let { params["pickup_selection_type"] = it }
        dropoffSelectionMethod?.let { params["dropoff_selection_method"] = it }
        dropoffSelectionType?.let { params["dropoff_selection_type"] = it }
        pickupTypeInType?.let { params["pickup_type_in_type"] = it }
        dropoffTypeInType?.let { params["dropoff_type_in_type"] = it }
        pickupAddress?.let { params["pickup_address"] = it }
        dropoffAddress?.let { params["dropoff_address"] = it }
        // One LatLng adds two entries; for example, a latitude of 32.08 is stored as the string
        // "32.08" under pickup_lat.
        pickupLatLng?.let { params["pickup_lat"] = it.latitude.toString(); params["pickup_lng"] = it.longitude.toString() }
        dropoffLatLng?.let { params["dropoff_lat"] = it.latitude.toString(); params["dropoff_lng"] = it.longitude.toString() }
        dropoffSuggestionIndex?.let { params["dropoff_suggestion_index"] = it.toString() }
        // Only the polygon's id is logged, as text.
        originPolygon?.let { params["origin_polygon_id"] = it.id.toString() }
        // Because flowStartTs starts at 0, an unset start time is left out, and any positive value
        // is logged as its decimal text.
        if (flowStartTs > 0) params["flow_start_ts"] = flowStartTs.toString()
        return params
    }

    companion object {
        /**
         * The shared snapshot. It is read or replaced only under the class lock, by
         * getFromAnalyticsContext and pushToAnalyticsContext.
         */
        private var current = RequestedPickupDropoffEvent(null)

        /** A copy of the last pushed values, to change and push back. */
        @JvmStatic
        fun getFromAnalyticsContext(): RequestedPickupDropoffEvent =
            synchronized(RequestedPickupDropoffEvent::class.java) { RequestedPickupDropoffEvent(current) }

        /** Favorite types: 0 = other, 1 = work, 2 = home. */
        private fun favoriteTypeName(type: Int): String = when (type) {
            // Numbers other than 1 and 2 all fall to "favorite", so 5 or -1 give "favorite" just
            // as 0 does.
            1 -> "work"
            2 -> "home"
            else -> "favorite"
        }
    }
}
