/*
 * Adds the idle screen's own fields (readiness, plus-one count, favourites, whitelist, persona and
 * loading flags, destination suggestions) on top of a core payload holder. @JvmOverloads gives
 * Java a no-argument constructor that starts from a fresh CorePayload.
 */
package via.rider.statemachine.payload

/** Payload of the idle (set origin / destination) states. */
open class IdleStatePayload @JvmOverloads constructor(corePayload: CorePayload = CorePayload()) : CorePayloadHolder(corePayload) {
    var isReadyForProposal: Boolean = false
    /**
     * Starts at 0 and may be set to null.
     */
    var plusOneTypesItemsCount: Int? = 0
    var outOfZoneText: String? = null

    /** The proposal deeplink received while idle, carried into the proposal flow. */
    var proposalDeeplink: via.rider.model.ProposalDeeplinkWrapper? = null

    /** The favourite the map is moving to, for the origin or the destination. */
    var originFavorite: via.rider.model.SerializableFavorite? = null
    var destinationFavorite: via.rider.model.SerializableFavorite? = null

    /** The manual-selection whitelist answer, and the dialog shown when its service is inactive. */
    var whitelistResponse: via.rider.frontend.response.ManualSelectionWhitelistsResponse? = null
    /**
     * Non-null from the start, so it can be read before any whitelist answer arrived.
     */
    var manualSelectionInactiveDialogDetails: via.rider.model.ManualSelectionDialogDetails =
        via.rider.model.ManualSelectionDialogDetails()

    /** Whether the favourites in the suggestions must be read again. */
    var shouldRefreshFavorites: Boolean = false

    /** The bottom sheet's state is BottomSheetBehavior's: 1 dragging, 4 collapsed. */
    val isBottomSheetDragging: Boolean
        get() = bottomSheetState == 1
    val isBottomSheetCollapsed: Boolean
        get() = bottomSheetState == 4

    /** Whether the rider's active persona changed since the idle state was entered. */
    var isActivePersonaChanged: Boolean = false

    /** Whether the plus-one types are still being fetched behind the idle screen. */
    var isPlusOneTypesLoadingInTheBackground: Boolean = false

    /** The destination suggestions the sheet lists while the destination is being set (none at first: the sheet reads a list). */
    var destinationAddressesSuggestions: List<via.rider.model.SerializableSuggestion>? = emptyList()
        set(value) { field = value ?: emptyList() }

    /** Drops any POI / marker selection (origin and destination POI); returns this payload. */
    fun clearMarkers(): IdleStatePayload {
        // Only the POI entities are cleared, through the shared core payload; positions stored by
        // setMarker stay as they are, as do the origin and destination positions and addresses.
        originPoiEntity = null
        destinationPoiEntity = null
        return this
    }
}
