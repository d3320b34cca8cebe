/*
 * Turns the rider's current proposal state into map output: marker icons and positions, geodesic
 * polylines, and camera moves. On each state entry or payload change, onStateChanged first builds
 * a MarkersViewState with one icon, options, position and visibility entry per MarkerType and
 * posts it to the LiveData given through setMarkerLiveData. It then picks a camera update and
 * posts it as a "map_camera_update_action" view action. Positions come from the state's
 * MarkersStateInterface or from its payload, and addresses come from the selected
 * ProposalContainer or from the payload. Plain pins are cached by CustomIcon name. Address bubbles
 * are rendered fresh each time, and their measured sizes are kept in fields that the later padding
 * math reads, so icons must be built before the camera update.
 */
package via.rider.viewmodel

import android.animation.ArgbEvaluator
import android.app.Application
import android.graphics.drawable.BitmapDrawable
import android.util.LruCache
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil.computeDistanceBetween
import com.google.maps.android.SphericalUtil.computeHeading
import com.google.maps.android.SphericalUtil.computeOffset
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.components.components.CustomMapView.GeodesicLineAction
import via.rider.components.map.ProposalMarkerView
import via.rider.components.map.ProposalMarkerView.ProposalMarkerType
import via.rider.configurations.CustomIcon
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.infra.logging.ViaLogger
import via.rider.model.MarkerType
import via.rider.model.ProposalZoomType
import via.rider.repository.SeasonalConfigRepository
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.payload.PrescheduleStatePayload
import via.rider.statemachine.payload.ProposalStatePayload
import via.rider.statemachine.states.AuthErrorState
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.statemachine.states.interfaces.IMultilegProposalState
import via.rider.statemachine.states.interfaces.MarkersStateInterface
import via.rider.statemachine.states.proposal.MultilegProposalState
import via.rider.statemachine.states.proposal.ProposalExpenseCodeState
import via.rider.statemachine.states.proposal.ProposalState
import via.rider.statemachine.states.proposal.ProposalsListState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleMultilegProposalState
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState
import via.rider.statemachine.states.proposal.preschedule.RequestingAcceptPrescheduleProposalState
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState
import via.rider.statemachine.viewaction.MapCameraUpdatePayload
import via.rider.uimodel.MarkersViewState
import via.rider.util.GeodesicUtils
import via.rider.util.LatLngConverter
import via.rider.util.MapIconUtils
import via.smvvm.TransientState
import via.smvvm.ViewAction
import via.smvvm.dimensions.DimensionType
import via.statemachine.State
import via.statemachine.interfaces.SpecificStateChangeListener
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.tan
import via.rider.frontend.entity.location.LatLng as RiderLatLng

/**
 * Builds the proposal map markers, the geodesic lines between them and the camera updates
 * for the proposal states.
 */
class ProposalMapViewModel(
    application: Application
) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {
    /**
     * Stays null until setMarkerLiveData is called; while it is null, onStateChanged builds no
     * marker model and the origin marker counts as visible for camera decisions.
     */
    private var markerLiveData: MutableLiveData<MarkersViewState>? = null
    /**
     * Holds only the plain pin descriptors from getCustomIconDescriptor, keyed by the CustomIcon
     * enum name. Address bubbles from createMarkerDescriptor are never stored here.
     */
    private val markerCache: LruCache<String, BitmapDescriptor> = LruCache(cacheSize)
    /**
     * Pixel width of the last rendered pickup bubble. createMarkerDescriptor sets it, and
     * getCustomIconDescriptor resets it to 0 when the plain pickup pin is requested.
     * buildBoundsCameraUpdate and buildRouteCameraUpdate read it as marker padding.
     */
    private var pickupMarkerWidth = 0
    /**
     * Pixel height of the last rendered pickup bubble. buildRouteCameraUpdate adds it to the
     * vertical space when the origin lies northward of the pickup.
     */
    private var pickupMarkerHeight = 0
    /**
     * Pixel width of the last rendered dropoff bubble. Only buildBoundsCameraUpdate reads it, as
     * one candidate for the horizontal marker padding.
     */
    private var dropoffMarkerWidth = 0
    /**
     * Display size in pixels, read once at construction. Every later padding calculation uses
     * these values, whatever happens to the display afterwards.
     */
    private val screenWidth: Int
    private val screenHeight: Int
    /**
     * Kotlin runs initializers in source order, so screenWidth is assigned here before the second
     * init block, which derives bubbleMaxWidth from it.
     */
    init {
        val displayMetrics = application.resources.displayMetrics
        screenWidth = displayMetrics.widthPixels
        screenHeight = displayMetrics.heightPixels
    }

    /**
     * Passing null stops marker model publishing in onStateChanged. The camera logic still runs.
     */
    fun setMarkerLiveData(markerLiveData: MutableLiveData<MarkersViewState>?) {
        this.markerLiveData = markerLiveData
    }

    /** The ripple is drawn around the pickup marker while that marker shows. */
    fun shouldShowPickupRipple(): Boolean = isMarkerVisible(MarkerType.PICKUP_MARKER)

    /**
     * Every marker is hidden while a preschedule accept request is pending. Otherwise the origin
     * shows only when it stands apart from the pickup, and pickup and destination show when the
     * state holds a marker for them. Dropoff and any other type always return false, as does any
     * state without MarkersStateInterface, because of the false fallback.
     */
    fun isMarkerVisible(markerType: MarkerType?): Boolean {
        if (isPendingPrescheduleAccept()) {
            return false
        }
        return when (markerType) {
            // The origin visibility check is delegated to the companion helper. It re-checks the
            // pending accept and the presence of an origin marker before it measures the distance.
            MarkerType.ORIGIN_MARKER -> ifInterfaceReturnOrElse(
                MarkersStateInterface::class.java, { castStateInterface: MarkersStateInterface ->
                    isOriginMarkerFarFromPickup(
                        this@ProposalMapViewModel,
                        castStateInterface
                    )
                }, false
            )

            MarkerType.PICKUP_MARKER -> ifInterfaceReturnOrElse(
                MarkersStateInterface::class.java,
                { obj: MarkersStateInterface -> hasPickupMarker(obj) },
                false)
            MarkerType.DESTINATION_MARKER -> ifInterfaceReturnOrElse(
                MarkersStateInterface::class.java,
                { obj: MarkersStateInterface -> hasDestinationMarker(obj) },
                false)
            else -> false
        }
    }

    /**
     * The markers map is null when the state lacks MarkersStateInterface.
     * moveCameraToOriginDestination then returns without posting anything.
     */
    fun moveCameraToMarkers() {
        moveCameraToOriginDestination(
            ifInterfaceReturnOrElse(
                MarkersStateInterface::class.java,
                { obj: MarkersStateInterface -> markersOfInterface(obj) },
                null)
        )
    }

    /**
     * Outside a ProposalState the localized unknown-address string is returned. The cast to String
     * holds because both branches yield a String.
     */
    val destinationAddress: String
        get() = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState: ProposalState<*> ->
                destinationAddressOfState(
                    this@ProposalMapViewModel,
                    castState
                )
            },
            unknownAddress
        ) as String

    /**
     * A missing or empty proposal address falls back to the localized unknown-address text, so
     * callers never receive null or an empty string from here.
     */
    private fun resolveDestinationAddress(castState: ProposalState<*>): String {
        val dstAddress = castState.getPayload().destinationAddress?.proposalAddress
        return if (dstAddress == null || dstAddress.isEmpty()) unknownAddress else dstAddress
    }

    /**
     * Mirrors destinationAddress. The same unknown-address fallback applies both outside a
     * ProposalState and when the payload's origin text is missing or empty.
     */
    val originAddress: String
        get() = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState: ProposalState<*> ->
                originAddressOfState(
                    this@ProposalMapViewModel,
                    castState
                )
            },
            unknownAddress
        ) as String

    private fun resolveOriginAddress(castState: ProposalState<*>): String {
        val originAddress = castState.getPayload().originAddress?.proposalAddress
        return if (originAddress == null || originAddress.isEmpty()) unknownAddress else originAddress
    }

    /**
     * Returns the Maps SDK LatLng taken from the state's marker map. getMarkerLocation, by
     * contrast, reads rider-model coordinates from the payload. buildMarkerUiModel stores both.
     */
    fun getMarkerPosition(markerType: MarkerType): LatLng? {
        return ifInterfaceReturnOrElse(
            MarkersStateInterface::class.java, { obj: MarkersStateInterface ->
                markerOf(
                    markerType, obj
                )
            }, null)
    }

    /**
     * Origin and destination come from the payload markers or its stored coordinates. Pickup and
     * dropoff come mainly from the selected proposal's ride info. Any other type yields null.
     */
    fun getMarkerLocation(markerType: MarkerType?): RiderLatLng? {
        return when (markerType) {
            MarkerType.ORIGIN_MARKER -> originLatLng
            MarkerType.DESTINATION_MARKER -> destinationLatLng
            MarkerType.PICKUP_MARKER -> pickupLatLng
            MarkerType.DROPOFF_MARKER -> dropoffLatLng
            else -> null
        }
    }

    /**
     * The idle payload is tested before the proposal payload. In both, a placed destination marker
     * overrides the payload's own destinationLatLng field. Any other payload type yields null.
     */
    private val destinationLatLng: RiderLatLng?
        get() {
            val destinationLatLng: RiderLatLng?
            if (currentState.payload is IdleStatePayload) {
                val marker = (currentState.payload as IdleStatePayload)
                    .getMarker(MarkerType.DESTINATION_MARKER)
                destinationLatLng =
                    if (marker != null) LatLngConverter.toRiderLatLng(marker) else (currentState.payload as IdleStatePayload).destinationLatLng
            } else {
                if (currentState.payload !is ProposalStatePayload) {
                    return null
                }
                val marker = (currentState.payload as ProposalStatePayload)
                    .getMarker(MarkerType.DESTINATION_MARKER)
                destinationLatLng =
                    if (marker != null) LatLngConverter.toRiderLatLng(marker) else (currentState.payload as ProposalStatePayload).destinationLatLng
            }
            return destinationLatLng
        }

    /**
     * Only a ProposalStatePayload is considered. With a selected proposal the pickup task's
     * location is used, and a missing task or location gives null. Without a selection, the pickup
     * marker is used only if the same payload is also a PrescheduleStatePayload, because that
     * check sits inside the proposal branch.
     */
    private val pickupLatLng: RiderLatLng?
        get() {
            if (currentState.payload is ProposalStatePayload) {
                if ((currentState.payload as ProposalStatePayload).selectedProposalContainer != null) {
                    val pickupTask =
                        (currentState.payload as ProposalStatePayload).selectedProposalContainer
                            .proposal.rideInfo.pickup
                    return if (pickupTask != null
                        && pickupTask.location != null
                    ) {
                        pickupTask.location.latlng
                    } else null
                } else if (currentState.payload is PrescheduleStatePayload) {
                    val marker = (currentState.payload as PrescheduleStatePayload)
                        .getMarker(MarkerType.PICKUP_MARKER)
                    return if (marker != null) LatLngConverter.toRiderLatLng(marker) else null
                }
            }
            return null
        }

    /**
     * Same lookup order as destinationLatLng: idle payload first, then proposal payload, and in
     * each the origin marker wins over the stored originLatLng.
     */
    private val originLatLng: RiderLatLng?
        get() {
            val orginLatLng: RiderLatLng?
            if (currentState.payload is IdleStatePayload) {
                val marker = (currentState.payload as IdleStatePayload)
                    .getMarker(MarkerType.ORIGIN_MARKER)
                orginLatLng =
                    if (marker != null) LatLngConverter.toRiderLatLng(marker) else (currentState.payload as IdleStatePayload).originLatLng
            } else {
                if (currentState.payload !is ProposalStatePayload) {
                    return null
                }
                val marker = (currentState.payload as ProposalStatePayload)
                    .getMarker(MarkerType.ORIGIN_MARKER)
                orginLatLng =
                    if (marker != null) LatLngConverter.toRiderLatLng(marker) else (currentState.payload as ProposalStatePayload).originLatLng
            }
            return orginLatLng
        }

    /**
     * Dropoff is known only from the selected proposal's dropoff task. Unlike pickup, there is no
     * marker fallback, so an unselected proposal gives null.
     */
    private val dropoffLatLng: RiderLatLng?
        get() {
            if (currentState.payload is ProposalStatePayload) {
                if ((currentState.payload as ProposalStatePayload).selectedProposalContainer != null) {
                    val dropoffTask =
                        (currentState.payload as ProposalStatePayload).selectedProposalContainer
                            .proposal.rideInfo.dropoff
                    return if (dropoffTask != null
                        && dropoffTask.location != null
                    ) {
                        dropoffTask.location.latlng
                    } else null
                }
            }
            return null
        }

    /**
     * Defers to the state's own origin-destination line action. HIDE applies when the state has no
     * marker interface.
     */
    val originDestinationLineAction: GeodesicLineAction
        get() = ifInterfaceReturnOrElse<MarkersStateInterface, GeodesicLineAction>(
            MarkersStateInterface::class.java,
            { obj: MarkersStateInterface -> originDestinationLineActionOf(obj) },
            GeodesicLineAction.HIDE)

    /**
     * Returns the origin-to-destination geodesic split into three colour bands by path index. The
     * first 30% of paths use colorPrimary, the next 10% are redrawn as a primary-to-accent
     * gradient, and the rest use colorAccent. For 50 paths: indices 0–14 are primary, 15–19 are
     * gradient and 20–49 are accent. A null result or null path list gives an empty list.
     */
    fun buildRoutePolylines(): List<PolylineOptions> {
        val geodesicResult = GeodesicUtils.computeGeodesicRoute(
            LatLngConverter.toGoogleLatLng(getMarkerLocation(MarkerType.ORIGIN_MARKER)),
            LatLngConverter.toGoogleLatLng(getMarkerLocation(MarkerType.DESTINATION_MARKER)),
            false
        )
        if (geodesicResult != null && geodesicResult.paths != null) {
            val polylines: MutableList<PolylineOptions> =
                ArrayList<PolylineOptions>()

            // Calculate the indices for the different colored sections
            val segmentCount: Int = 30 * geodesicResult.paths.size / 100
            val secondSegmentCount: Int =
                10 * geodesicResult.paths.size / 100
            // Collects every point of the gradient band into one flat list so it can be resampled
            // evenly below.
            val points: MutableList<LatLng> = ArrayList<LatLng>()

            // Draw each path of the polyline with the appropriate color
            var index = 0
            for (path in geodesicResult.paths) {
                // The gradient band is the half-open index range [segmentCount, segmentCount +
                // secondSegmentCount). It is empty whenever secondSegmentCount is 0.
                if (index >= segmentCount && index < segmentCount + secondSegmentCount) {
                    // these points are drawn below as a gradient
                    points.addAll(path)
                } else {
                    val options: PolylineOptions =
                        PolylineOptions()
                            .addAll(path)
                            .geodesic(true)
                            .jointType(JointType.ROUND)
                            .color(
                                if (index <= segmentCount) ContextCompat.getColor(
                                    getApplication<Application>(),
                                    R.color.colorPrimary
                                ) else ContextCompat.getColor(
                                    getApplication<Application>(),
                                    R.color.colorAccent
                                )
                            )
                            .width(8f)
                    polylines.add(options)
                }
                ++index
            }


            // With no gradient band, for example under 10 paths, only the solid primary and accent
            // lines are returned.
            if (points.isEmpty()) {
                return polylines
            }

            //find min distance
            var segmentDistance = Double.MAX_VALUE
            var i = 0
            while (i < points.size - 1) {
                val dis = computeDistanceBetween(points[i], points[i + 1])
                if (dis > 0 && dis < segmentDistance) {
                    segmentDistance = dis
                }
                i++
            }
            //divide all segment to 10 part and calculate the gradient path
            segmentDistance = segmentDistance / 10
            val POINT_RESOLUTION = segmentDistance
            val dashedPath: MutableList<LatLng> =
                ArrayList<LatLng>()
            // pointA walks along the band in fixed steps toward each next point in turn. A
            // remainder shorter than one step carries over, because pointA stays where its last
            // step ended. For example, with 65 m to go and a 20 m resolution, it takes 3 steps and
            // stops 5 m short. The next target is measured from there.
            var pointA = points[0]
            var i2 = 0
            dashedPath.add(pointA)
            // i2 starts at 0, so the first pass measures pointA against itself: distance 0 and no
            // steps.
            while (i2 < points.size) {
                val distance = computeDistanceBetween(pointA, points[i2])
                val heading = computeHeading(pointA, points[i2])
                val count = (distance / POINT_RESOLUTION).toInt()
                var j = 0
                if (count > 0) {
                    while (j < count) {
                        pointA = computeOffset(pointA, POINT_RESOLUTION, heading)
                        dashedPath.add(pointA)
                        j++
                    }
                }
                i2++
            }
            // Appends the true last band point so the gradient ends exactly there. dashedPath
            // therefore always holds at least two points, which keeps the increment division below
            // finite.
            dashedPath.add(points[points.size - 1])

            // the color moves from colorPrimary to colorAccent in equal steps, one per segment
            var currentRatio = 0f
            // With n points there are n−1 segments, and the ratios run 0, 1/(n−1), …, (n−2)/(n−1).
            // For example, 11 points give 10 segments with ratios 0.0 to 0.9 in steps of 0.1.
            val increment = 1.0f / (dashedPath.size - 1)
            i2 = 0
            while (i2 < dashedPath.size - 1) {
                // Create a polyline segment
                val newpoints: MutableList<LatLng> =
                    ArrayList<LatLng>()
                newpoints.add(dashedPath[i2])
                newpoints.add(dashedPath[i2 + 1])
                // ArgbEvaluator interpolates each channel, alpha included, linearly between the
                // two theme colours at the current ratio.
                val color = ArgbEvaluator().evaluate(
                    currentRatio,
                    ContextCompat.getColor(getApplication<Application>(), R.color.colorPrimary),
                    ContextCompat.getColor(getApplication<Application>(), R.color.colorAccent)
                ) as Int

                // Advance the color ratio for the next segment
                currentRatio += increment
                val options: PolylineOptions =
                    PolylineOptions()
                        .addAll(newpoints)
                        .geodesic(true)
                        .jointType(JointType.ROUND)
                        .color(color)
                        .width(8f)
                polylines.add(options)
                i2++
            }
            return polylines
        }
        return ArrayList<PolylineOptions>()
    }

    /**
     * The state's own origin-pickup action is used only when both the origin and pickup markers
     * are visible. Otherwise the line is HIDE, as it is for states without a marker interface.
     */
    val originPickupLineAction: GeodesicLineAction
        get() = ifInterfaceReturnOrElse<MarkersStateInterface, GeodesicLineAction>(
            MarkersStateInterface::class.java,
            { obj: MarkersStateInterface -> originPickupLineActionOf(this, obj) },
            GeodesicLineAction.HIDE)

    /**
     * @return list of the segments between origin and pickup, each with the color of its line
     */
    fun buildPickupPolylines(): List<PolylineOptions> {
        // Each geodesic path from origin to pickup becomes one 8 px line in
        // proposal_main_text_color. Unlike the route polylines, these options are not flagged
        // geodesic and have no joint type.
        val geodesicResult = GeodesicUtils.computeGeodesicRoute(
            LatLngConverter.toGoogleLatLng(getMarkerLocation(MarkerType.ORIGIN_MARKER)),
            LatLngConverter.toGoogleLatLng(getMarkerLocation(MarkerType.PICKUP_MARKER)),
            true
        )
        if (geodesicResult != null && geodesicResult.paths != null) {
            val polylines: MutableList<PolylineOptions> = ArrayList<PolylineOptions>()
            for (path in geodesicResult.paths) {
                val options: PolylineOptions =
                    PolylineOptions()
                        .addAll(path)
                        .color(
                            ContextCompat.getColor(
                                getApplication<Application>(),
                                R.color.proposal_main_text_color
                            )
                        )
                        .width(8f)
                polylines.add(options)
            }
            // The cast requires geodesic_line_end to resolve to a BitmapDrawable; any other
            // drawable type throws ClassCastException here.
            val drawable = ContextCompat.getDrawable(
                getApplication<Application>(),
                R.drawable.geodesic_line_end
            )
            (drawable as BitmapDrawable).setTint(
                ContextCompat.getColor(getApplication<Application>(), R.color.proposal_main_text_color)
            )
            return polylines
        }
        return ArrayList<PolylineOptions>()
    }

    /**
     * Requesting a plain pickup or dropoff pin clears the stored bubble sizes, so the camera
     * padding stops reserving room for a bubble that is no longer drawn. On a cache miss, the icon
     * is taken from SeasonalConfigRepository, converted to a descriptor and stored under the enum
     * name.
     */
    private fun getCustomIconDescriptor(customIcon: CustomIcon): BitmapDescriptor {
        // remove old width and height when pickup/dropoff descriptor is requested again
        if (CustomIcon.PICKUP_MARKER == customIcon) {
            pickupMarkerWidth = 0
            pickupMarkerHeight = 0
        } else if (CustomIcon.DROPOFF_MARKER == customIcon) {
            dropoffMarkerWidth = 0
        }
        var descriptor = getCachedDescriptor(customIcon.name)
        if (descriptor == null) {
            val seasonalIcon = SeasonalConfigRepository.getInstance().getIcon(customIcon)
            descriptor = MapIconUtils.getBitmapDescriptor(seasonalIcon)
            cacheDescriptor(customIcon.name, descriptor)
        }
        return descriptor
    }

    /**
     * Does nothing for a null or empty list. Otherwise it spans the box of all points from its
     * north-west to its south-east corner. For example, (10,20) and (12,18) give top-left (12,18)
     * and bottom-right (10,20). Those corners feed buildBoundsCameraUpdate, so the diagonal's
     * heading drives the padding. A single point makes both corners equal.
     */
    fun fitCameraToPoints(points: List<RiderLatLng>?) {
        if (points != null && !points.isEmpty()) {
            var maxLat = points.get(0).lat
            for (i in 1..<points.size) {
                maxLat = max(maxLat, points.get(i).lat)
            }

            var minLat = points.get(0).lat
            for (i in 1..<points.size) {
                minLat = min(minLat, points.get(i).lat)
            }

            var maxLng = points.get(0).lng
            for (i in 1..<points.size) {
                maxLng = max(maxLng, points.get(i).lng)
            }

            var minLng = points.get(0).lng
            for (i in 1..<points.size) {
                minLng = min(minLng, points.get(i).lng)
            }

            // Create LatLng objects for the top-left and bottom-right corners
            val leftTopCoordinate = RiderLatLng(maxLat, minLng)
            val rightBottomCoordinate = RiderLatLng(minLat, maxLng)

            val update: CameraUpdate = buildBoundsCameraUpdate(
                leftTopCoordinate.googleStyleLatLng,
                rightBottomCoordinate.googleStyleLatLng
            )
            postViewAction(
                ViewAction(
                    "map_camera_update_action",
                    MapCameraUpdatePayload(update)
                )
            )
        }
    }

    /**
     * Fills one entry per MarkerType value. MarkerOptions is null when the state has no marker of
     * that type. Building the icons refreshes the stored pickup and dropoff bubble sizes, which is
     * why onStateChanged calls this before computing any camera update.
     */
    private fun buildMarkerUiModel(proposalContainer: ProposalContainer?): MarkersViewState {
        val container: MarkersViewState = MarkersViewState()
        for (markerType in MarkerType.values()) {
            container.setMarkerIcon(markerType, buildMarkerDescriptor(markerType, proposalContainer))
            val markerPosition = getMarkerPosition(markerType)
            container.setMarkerOptions(
                markerType,
                if (markerPosition == null) null else MarkerOptions()
                    .position(markerPosition)
            )
            container.setMarkerPosition(markerType, getMarkerLocation(markerType))
            container.setMarkerVisibility(markerType, isMarkerVisible(markerType))
        }
        return container
    }

    /**
     * Chooses between a cached plain pin and a freshly rendered address bubble for each marker
     * type. Types without a branch yield null.
     */
    private fun buildMarkerDescriptor(
        markerType: MarkerType?,
        passedProposalContainer: ProposalContainer?
    ): BitmapDescriptor? {
        var markerDescriptor: BitmapDescriptor? = null
        // The supplier falls back to the default RideSupplier constant when there is no container
        // or it carries no supplier. It selects the bubble style and the pickup marker variant.
        val supplier =
            if (passedProposalContainer != null && passedProposalContainer.rideSupplier != null) passedProposalContainer.rideSupplier else RideSupplier.VIA
        when (markerType) {
            // The origin gets a bubble only when the payload's zoom type is ORIGIN_DESTINATION or
            // the state implements IMultilegProposalState. With any other zoom type, or a
            // non-proposal payload, it gets the plain origin pin.
            MarkerType.ORIGIN_MARKER -> if (ProposalZoomType.ORIGIN_DESTINATION == (if (currentState.getStatePayload() is ProposalStatePayload) (currentState.getStatePayload() as ProposalStatePayload).proposalZoomType else null) || currentState is IMultilegProposalState) {
                val state = currentState
                // Only these two concrete classes count as multileg here. Another
                // IMultilegProposalState falls through to the ProposalState check and can still
                // get a bubble.
                val isMultilegState =
                    state is PrescheduleMultilegProposalState || state is MultilegProposalState
                if (isMultilegState) {
                    markerDescriptor = getCustomIconDescriptor(CustomIcon.ORIGIN_PIN)
                } else if (state is ProposalState<*>) {
                    // The bubble text prefers the ride's origin description and falls back to
                    // originAddress, which itself ends at the unknown-address text.
                    val originAddress = (if (passedProposalContainer != null
                        && passedProposalContainer.proposal != null
                        && passedProposalContainer.proposal.rideInfo != null
                        && passedProposalContainer.proposal.rideInfo.origin != null
                    ) passedProposalContainer.proposal.rideInfo.origin?.description else null)
                        ?: this.originAddress

                    val nearPickupPointAddress =
                        if (passedProposalContainer != null && passedProposalContainer.proposal != null && passedProposalContainer.proposal.rideInfo != null) passedProposalContainer.proposal.rideInfo.nearStartPointText else null
                    markerDescriptor = createMarkerDescriptor(
                        originAddress,
                        nearPickupPointAddress,
                        markerType,
                        ProposalMarkerView.ProposalMarkerType.ORIGIN,
                        supplier
                    )
                } else {
                    markerDescriptor = getCustomIconDescriptor(CustomIcon.ORIGIN_PIN)
                }
            } else {
                markerDescriptor = getCustomIconDescriptor(CustomIcon.ORIGIN_PIN)
            }

            // Kotlin evaluates the fallback argument before the call, so the plain pickup pin is
            // always fetched, and the pickup sizes are reset to 0, even in a ProposalState. The
            // lambda then renders the bubble and records its sizes again.
            MarkerType.PICKUP_MARKER -> markerDescriptor = ifStateReturnOrElse(
                ProposalState::class.java,
                { castState: ProposalState<*> ->
                    pickupDescriptorOfState(
                        this, passedProposalContainer, markerType, supplier,
                        castState
                    )
                },
                getCustomIconDescriptor(CustomIcon.PICKUP_MARKER)
            )

            // Unlike the origin, the destination bubble does not depend on the zoom type. Multileg
            // states get the plain pin, a single-leg ProposalState gets a bubble, and any other
            // state gets the pin.
            MarkerType.DESTINATION_MARKER -> {
                val state = currentState
                val isMultilegState =
                    state is PrescheduleMultilegProposalState || state is MultilegProposalState
                if (isMultilegState) {
                    markerDescriptor = getCustomIconDescriptor(CustomIcon.DESTINATION_PIN)
                } else if (state is ProposalState<*>) {
                    // Text comes from the ride's destination description, or else from
                    // destinationAddress with its unknown-address fallback.
                    val destinationAddress = (if (passedProposalContainer != null
                        && passedProposalContainer.proposal != null
                        && passedProposalContainer.proposal.rideInfo != null
                        && passedProposalContainer.proposal.rideInfo.destination != null
                    ) passedProposalContainer.proposal.rideInfo.destination?.description else null)
                        ?: this.destinationAddress
                    val nearDropPointAddress =
                        if (passedProposalContainer != null && passedProposalContainer.proposal != null && passedProposalContainer.proposal.rideInfo != null) passedProposalContainer.proposal.rideInfo.nearEndPointText else null
                    markerDescriptor = createMarkerDescriptor(
                        destinationAddress,
                        nearDropPointAddress,
                        markerType,
                        ProposalMarkerView.ProposalMarkerType.DESTINATION,
                        supplier
                    )
                } else {
                    markerDescriptor = getCustomIconDescriptor(CustomIcon.DESTINATION_PIN)
                }
            }

            // Same eager-fallback pattern as pickup: the plain dropoff pin is fetched and
            // dropoffMarkerWidth is reset before the bubble path runs in a ProposalState.
            MarkerType.DROPOFF_MARKER -> markerDescriptor = ifStateReturnOrElse(
                ProposalState::class.java,
                { castState: ProposalState<*> ->
                    dropoffDescriptorOfState(
                        this, passedProposalContainer, markerType, supplier,
                        castState
                    )
                },
                getCustomIconDescriptor(CustomIcon.DROPOFF_MARKER)
            )

            else -> {}
        }
        return markerDescriptor
    }

    /**
     * The selected proposal of the current ProposalState, or null in any other state or with a
     * null payload. onStateChanged passes it to buildMarkerUiModel.
     */
    private val selectedProposalContainer: ProposalContainer?
        get() = ifStateReturnOrElse(
            ProposalState::class.java,
            { castState: ProposalState<*>? ->
                selectedProposalContainerOf(
                    castState
                )
            },
            null) as ProposalContainer?

    private fun getPickupAddressText(
        castState: ProposalState<*>?,
        proposalContainer: ProposalContainer?
    ): String {
        // A preschedule payload still pending assignment shows an empty pickup label. Otherwise
        // the label is the pickup location's description, or originAddress when any link in that
        // chain is null.
        if (castState != null && castState.getPayload() != null && (castState.getPayload() as? PrescheduleStatePayload)?.isPendingForAssignment == true) {
            return ""
        }
        return proposalContainer?.proposal?.rideInfo?.pickup?.location?.description ?: originAddress
    }

    /**
     * True only in the two requesting-accept preschedule states. isMarkerVisible hides every
     * marker then, and onStateChanged zooms on the pickup instead.
     */
    fun isPendingPrescheduleAccept(): Boolean {
        return ifStateOfAnyReturnOrElse(
            listOf<Class<out ProposalState<*>>>(
                RequestingAcceptPrescheduleProposalState::class.java,
                RequestingImmediateAcceptPrescheduleProposalState::class.java
            ), { _: ProposalState<*>? -> true }, false
        )
    }

    /**
     * Needs both the origin and destination entries. A null or empty map, or a missing entry,
     * posts nothing.
     */
    private fun moveCameraToOriginDestination(markers: MutableMap<MarkerType?, LatLng?>?) {
        if (markers.isNullOrEmpty()) {
            return
        }
        if (markers[MarkerType.ORIGIN_MARKER] == null) {
            return
        }
        if (markers[MarkerType.DESTINATION_MARKER] == null) {
            return
        }

        val origin = markers[MarkerType.ORIGIN_MARKER]
        val destination = markers[MarkerType.DESTINATION_MARKER]
        if (origin != null && destination != null) {
            val cameraUpdate: CameraUpdate = buildBoundsCameraUpdate(origin, destination)
            postViewAction(
                ViewAction(
                    "map_camera_update_action",
                    MapCameraUpdatePayload(cameraUpdate)
                )
            )
        }
    }

    /**
     * Read from the localized resources on every access rather than cached.
     */
    private val unknownAddress: String
        get() = ViaRiderApplication.getInstance().localizedResources.getString(R.string.unknown_address)

    /**
     * Reacts only to state entry and payload changes. An AuthErrorState returns early, before any
     * marker or camera work. Markers are rebuilt first, because their bubble sizes feed the camera
     * padding computed afterwards.
     */
    override fun onStateChanged(
        newState: State<*>,
        previousState: State<*>?,
        stateChangeType: SpecificStateChangeListener.StateChangeType
    ) {
        super.onStateChanged(newState, previousState, stateChangeType)
        if (SpecificStateChangeListener.StateChangeType.STATE_ENTERED == stateChangeType || SpecificStateChangeListener.StateChangeType.PAYLOAD_CHANGED == stateChangeType) {
            if (isInStateOf(AuthErrorState::class.java)) {
                // intentional do nothing we let TripGlobalViewModel handle it
                val authErrorState: AuthErrorState? = this.currentState as AuthErrorState
                logger.info("We got an Auth Error. Let TripGlobalViewModel handle it")
                return
            }
            // update markers
            var markersUiModel: MarkersViewState? = null
            // Transient states leave the last published markers in place.
            if (markerLiveData != null && newState !is TransientState<*>) {
                markersUiModel = buildMarkerUiModel(selectedProposalContainer)
                // Posts only when the new model differs from the current value, as judged by
                // MarkersViewState's equals.
                if (markersUiModel != markerLiveData!!.getValue()) {
                    markerLiveData!!.postValue(markersUiModel)
                }
            }

            // update camera
            var cameraUpdate: CameraUpdate? = null
            // Camera moves apply only to single-leg proposal states; multileg states are skipped
            // entirely.
            if (newState is ProposalState<*> && newState !is IMultilegProposalState) {
                val markers = ifInterfaceReturnOrElse<MarkersStateInterface, MutableMap<MarkerType?, LatLng?>?>(
                    MarkersStateInterface::class.java,
                    { obj: MarkersStateInterface -> markersOf(obj) },
                    null)
                val castState = newState as ProposalState<*>
                // isPendingMapMove gates every camera move below, except the requesting-accept
                // zoom, which ignores it.
                val showMapBounds = castState.statePayload.isPendingMapMove
                val proposalZoomType = castState.statePayload.proposalZoomType
                // While an accept is pending, the camera zooms on the pickup at level 17. With no
                // pickup marker, no update is posted.
                if (newState is RequestingAcceptPrescheduleProposalState || newState is RequestingImmediateAcceptPrescheduleProposalState) {
                    if (!markers.isNullOrEmpty() && markers[MarkerType.PICKUP_MARKER] != null) {
                        val pickup: LatLng? = markers[MarkerType.PICKUP_MARKER]
                        logger.debug("Proposal markers pickup: " + pickup + "; ")
                        if (pickup != null) {
                            cameraUpdate = buildZoomCameraUpdate(pickup)
                        }
                        if (cameraUpdate != null) {
                            postViewAction(
                                ViewAction(
                                    "map_camera_update_action",
                                    MapCameraUpdatePayload(cameraUpdate)
                                )
                            )
                        }
                    }
                } else if (showMapBounds) {
                    when (proposalZoomType) {
                        ProposalZoomType.ORIGIN_DESTINATION -> moveCameraToOriginDestination(
                            markers
                        )

                        ProposalZoomType.ORIGIN_PICKUP -> {
                            if (!markers.isNullOrEmpty() && markers[MarkerType.ORIGIN_MARKER] != null && markers[MarkerType.PICKUP_MARKER] != null) {
                                val origin: LatLng? = markers[MarkerType.ORIGIN_MARKER]
                                val pickup: LatLng? = markers[MarkerType.PICKUP_MARKER]
                                // Stays true when no marker model was built (no LiveData, or a
                                // transient state), so the camera then frames both origin and
                                // pickup.
                                var isOriginMarkerVisible = true
                                if (markersUiModel != null) {
                                    isOriginMarkerVisible = markersUiModel.isMarkerVisible(
                                        MarkerType.ORIGIN_MARKER
                                    )
                                }
                                logger.debug(
                                    ("Proposal markers: origin: " + origin + "; "
                                            + "pickup: " + pickup + "; "
                                            + "distance: "
                                            + (if ((origin == null || pickup == null)) "unknown" else computeDistanceBetween(
                                        origin,
                                        pickup
                                    ).toString()) + "; "
                                            + "showOriginMarker: " + isOriginMarkerVisible)
                                )
                                // A visible origin gives a route frame around origin and pickup. A
                                // hidden origin, for example within 10 m of the pickup in the list
                                // states, gives a close zoom on the pickup alone.
                                if (isOriginMarkerVisible && origin != null && pickup != null) {
                                    cameraUpdate = buildRouteCameraUpdate(origin, pickup)
                                } else if (!isOriginMarkerVisible && pickup != null) {
                                    cameraUpdate = buildZoomCameraUpdate(pickup)
                                }
                                if (cameraUpdate != null) {
                                    postViewAction(
                                        ViewAction(
                                            "map_camera_update_action",
                                            MapCameraUpdatePayload(cameraUpdate)
                                        )
                                    )
                                }
                            }
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * Static helpers that take the view model explicitly. They act as lambda bodies for the
     * state-filter calls above.
     */
    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(ProposalMapViewModel::class.java)
        /**
         * Runtime.maxMemory is in bytes, so this is the heap limit in KiB. For example, 256 MiB
         * gives 262144, and one eighth of that is 32768, which becomes the LruCache size.
         */
        private val maxCacheSize = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        private val cacheSize: Int = maxCacheSize / 8

        private fun markersOfInterface(obj: MarkersStateInterface): MutableMap<MarkerType?, LatLng?>? {
            return obj.getMarkers()
        }

        private fun originAddressOfState(
            vm: ProposalMapViewModel,
            castState: ProposalState<*>
        ): String {
            return vm.resolveOriginAddress(castState)
        }

        private fun destinationAddressOfState(
            vm: ProposalMapViewModel,
            castState: ProposalState<*>
        ): String {
            return vm.resolveDestinationAddress(castState)
        }

        private fun originDestinationLineActionOf(obj: MarkersStateInterface): GeodesicLineAction {
            return obj.originDestinationGeodesicLineAction
        }

        private fun originPickupLineActionOf(
            vm: ProposalMapViewModel,
            obj: MarkersStateInterface
        ): GeodesicLineAction {
            if ((vm.isMarkerVisible(MarkerType.ORIGIN_MARKER) && vm.isMarkerVisible(MarkerType.PICKUP_MARKER))
            ) {
                return obj.originPickupGeodesicLineAction
            } else {
                return GeodesicLineAction.HIDE
            }
        }

        /**
         * False while an accept is pending or when there is no origin marker. In the
         * proposals-list, preschedule-list and expense-code states, the origin counts as far
         * unless the pickup lies within 10 m. In any other state the fallback is true.
         */
        private fun isOriginMarkerFarFromPickup(
            vm: ProposalMapViewModel,
            castStateInterface: MarkersStateInterface
        ): Boolean {
            val orgLatLng = markerOf(MarkerType.ORIGIN_MARKER, castStateInterface)
            if (vm.isPendingPrescheduleAccept() || orgLatLng == null) {
                return false
            }
            return vm.ifStateOfAnyReturnOrElse(
                listOf<Class<out BaseRiderTripState<*>?>?>(
                    ProposalsListState::class.java,
                    PrescheduleProposalsListState::class.java,
                    ProposalExpenseCodeState::class.java
                ), { state: BaseRiderTripState<*>? ->
                    isPickupFarFromOrigin(
                        castStateInterface, orgLatLng, state
                    )
                }, true
            )
        }

        private fun isPickupFarFromOrigin(
            castStateInterface: MarkersStateInterface,
            origin: LatLng,
            state: BaseRiderTripState<*>?
        ): Boolean {
            val pickup = markerOf(MarkerType.PICKUP_MARKER, castStateInterface)
            // SphericalUtil returns metres. A missing pickup counts as far, so the origin then
            // stays visible.
            return pickup == null || computeDistanceBetween(origin, pickup) > 10
        }

        private fun hasPickupMarker(castStateInterface: MarkersStateInterface): Boolean {
            return markerOf(MarkerType.PICKUP_MARKER, castStateInterface) != null
        }

        private fun hasDestinationMarker(castStateInterface: MarkersStateInterface): Boolean {
            return markerOf(MarkerType.DESTINATION_MARKER, castStateInterface) != null
        }

        /**
         * The label may be empty for pending preschedule assignments. The bubble style depends on
         * the supplier: shared taxi and public transport get their own variants.
         */
        private fun pickupDescriptorOfState(
            vm: ProposalMapViewModel,
            selectedPropsoalContainer: ProposalContainer?,
            markerType: MarkerType?,
            supplier: RideSupplier,
            castState: ProposalState<*>
        ): BitmapDescriptor {
            val description = vm.getPickupAddressText(castState, selectedPropsoalContainer)
            val nearPickupPointAddress =
                if (selectedPropsoalContainer != null && selectedPropsoalContainer.proposal != null && selectedPropsoalContainer.proposal.rideInfo != null) selectedPropsoalContainer.proposal.rideInfo.nearStartPointText else null
            return vm.createMarkerDescriptor(
                description,
                nearPickupPointAddress,
                markerType,
                vm.pickupMarkerType(supplier),
                supplier
            )
        }

        /**
         * Text prefers the dropoff location's description and falls back to destinationAddress.
         * The bubble always uses the DROPOFF style, whatever the supplier.
         */
        private fun dropoffDescriptorOfState(
            vm: ProposalMapViewModel,
            selectedPropsoalContainer: ProposalContainer?,
            markerType: MarkerType?,
            supplier: RideSupplier,
            castState: ProposalState<*>
        ): BitmapDescriptor {
            val destinationAddress = (if (selectedPropsoalContainer != null
                && selectedPropsoalContainer.proposal != null
                && selectedPropsoalContainer.proposal.rideInfo != null
                && selectedPropsoalContainer.proposal.rideInfo.dropoff != null
                && selectedPropsoalContainer.proposal.rideInfo.dropoff?.location != null
            ) selectedPropsoalContainer.proposal.rideInfo.dropoff?.location?.description else null)
                ?: vm.destinationAddress
            val nearDropPointAddress =
                if (selectedPropsoalContainer != null && selectedPropsoalContainer.proposal != null && selectedPropsoalContainer.proposal.rideInfo != null) selectedPropsoalContainer.proposal.rideInfo.nearEndPointText else null
            return vm.createMarkerDescriptor(
                destinationAddress,
                nearDropPointAddress,
                markerType,
                ProposalMarkerView.ProposalMarkerType.DROPOFF,
                supplier
            )
        }

        /**
         * Null for a null state or payload; otherwise the payload's selection, which may itself be
         * null.
         */
        private fun selectedProposalContainerOf(castState: ProposalState<*>?): ProposalContainer? {
            return if ((castState != null && castState.getPayload() != null)) castState.getPayload().selectedProposalContainer else null
        }

        private fun markerOf(markerType: MarkerType, obj: MarkersStateInterface): LatLng? {
            return obj.getMarker(markerType)
        }

        private fun markersOf(obj: MarkersStateInterface): MutableMap<MarkerType?, LatLng?>? {
            return obj.getMarkers()
        }
    }

    /**
     * The state supplies its own map padding per edge; getVerticalMapSpace subtracts both edges
     * from the screen height.
     */
    private fun bottomMapPadding(castStateInterface: MarkersStateInterface): Int {
        return castStateInterface.getMapPadding(DimensionType.BOTTOM)
    }

    private fun topMapPadding(castStateInterface: MarkersStateInterface): Int {
        return castStateInterface.getMapPadding(DimensionType.TOP)
    }

    /**
     * Screen height minus the state's bottom and top map padding. For example, 2000 − 600 − 200 =
     * 1200 px. States without the marker interface subtract 0.
     */
    private fun getVerticalMapSpace(): Int {
        return this.screenHeight -
                ifInterfaceReturnOrElse(
                    MarkersStateInterface::class.java, { obj: MarkersStateInterface -> bottomMapPadding(obj) }, 0) -
                ifInterfaceReturnOrElse(
                    MarkersStateInterface::class.java, { obj: MarkersStateInterface -> topMapPadding(obj) }, 0)
    }

    // Maximal width of a proposal marker bubble
    private val bubbleMaxWidth: Int
    /**
     * Half of the screen width left after side paddings, plus the bubble's text padding. For
     * example, a 1080 px screen with 32 px paddings and 16 px text padding gives (1080 − 64) / 2 +
     * 16 = 524 px.
     */
    init {
        val textWidth: Int =
            (screenWidth - application.resources.getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2) / 2
        bubbleMaxWidth =
            textWidth + application.resources.getDimensionPixelOffset(R.dimen.proposal_bubble_text_padding)
    }

    /**
     * Centres the camera on one point at a fixed zoom of 17, keeping the map's current bearing and
     * tilt defaults.
     */
    private fun buildZoomCameraUpdate(latLng: LatLng): CameraUpdate {
        return CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .target(latLng)
                .zoom(17f)
                .build())
    }

    /**
     * Writes only when the key is absent, so an existing descriptor is never replaced.
     */
    private fun cacheDescriptor(cachedKey: String, descriptor: BitmapDescriptor) {
        if (getCachedDescriptor(cachedKey) == null) {
            markerCache.put(cachedKey, descriptor)
        }
    }

    /**
     * Frames origin and destination. The marker padding is the largest of 75% of the bubble width
     * and the last pickup and dropoff bubble widths. computeBoundsPadding is called with edge
     * true, so only half the vertical space counts.
     */
    private fun buildBoundsCameraUpdate(
        origin: LatLng,
        destination: LatLng
    ): CameraUpdate {
        val heading = computeHeading(origin, destination)

        // For example, a 524 px bubble width gives 393 px.
        val containerWidth = (bubbleMaxWidth * 0.75f).toInt()
        val markerPadding =
            max(containerWidth, max(pickupMarkerWidth, dropoffMarkerWidth))

        // Headings within 60° of the north-south axis get an extra spacer_48 offset. That offset
        // is used only when the computed padding is 0.
        val rotationPadding =
            if ((abs(heading) <= 60 || abs(heading) >= 120)) getApplication<Application>().resources.getDimensionPixelOffset(
                R.dimen.spacer_48
            ) else 0

        val padding: Int =
            computeBoundsPadding(heading, getVerticalMapSpace(), markerPadding, true)

        val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
            .include(origin)
            .include(destination)
        val bounds: LatLngBounds = boundsBuilder.build()
        logger.error("offset = " + rotationPadding + " boundsSize = " + padding)
        if (padding == 0) {
            // The Maps SDK four-argument overload takes bounds, width, height and padding. Here
            // the computed padding sets a square area of padding × padding pixels, and the top
            // margin dimension is the inner padding.
            return CameraUpdateFactory.newLatLngBounds(bounds, rotationPadding)
        } else {
            val topPadding = getApplication<Application>().resources
                .getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin)
            return CameraUpdateFactory.newLatLngBounds(bounds, padding, padding, topPadding)
        }
    }

    /**
     * Frames the origin around the pickup. topLeftPoint is the pickup mirrored through the origin,
     * at the same distance beyond it. bottomRightPoint keeps the pickup's latitude but takes the
     * mirror's longitude. For mostly north-south headings only the longitude is widened; otherwise
     * the mirror itself is included, which makes the origin the midpoint.
     */
    private fun buildRouteCameraUpdate(origin: LatLng, destination: LatLng): CameraUpdate {
        val heading = computeHeading(destination, origin)
        val distance = computeDistanceBetween(destination, origin)
        val topLeftPoint = computeOffset(origin, distance, heading)
        val bottomRightPoint = LatLng(destination.latitude, topLeftPoint.longitude)
        val boundsBuilder: LatLngBounds.Builder = LatLngBounds.Builder()
            .include(origin)
            .include(destination)

        // |heading| from origin to pickup equals 180 − |heading| from pickup to origin, so this
        // test gives the same answer for either direction.
        if (abs(computeHeading(origin, destination)) >= 120 || abs(
                computeHeading(
                    origin,
                    destination
                )
            ) <= 60
        ) {
            boundsBuilder.include(bottomRightPoint)
        } else
            boundsBuilder.include(topLeftPoint)
        //bounds were set according to geopoints only and didn't handle markers view padding
        //so, handle it manually

        val bounds: LatLngBounds = boundsBuilder.build()
        // Only the pickup bubble width counts as marker padding here; dropoff and the bubble
        // maximum are not considered.
        val markerPadding: Int = this.pickupMarkerWidth

        // the heading lies between 60 and 120 degrees (either direction)
        val edge = (!(abs(computeHeading(origin, destination)) >= 120)
                && !(abs(computeHeading(origin, destination)) <= 60))

        var originMarkerHeight: Int = 0
        // A pickup-to-origin heading within ±90° means the origin lies northward. The pickup
        // bubble's height is then added to the vertical length used for padding.
        if (abs(heading) <= 90) {
            originMarkerHeight = pickupMarkerHeight
        }
        val topPadding: Int = originMarkerHeight + getVerticalMapSpace()

        val padding: Int =
            computeBoundsPadding(heading, topPadding, markerPadding, edge)
        // For mostly north-south headings, the top margin dimension becomes the offset when no
        // padding was computed, or when the padding reaches half of topPadding.
        var offset = 0
        if ((abs(heading) <= 60 || abs(heading) >= 120)
            && (padding == 0 || padding * 2 >= topPadding)
        ) {
            offset = getApplication<Application>().resources
                .getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin)
        }
        // As in buildBoundsCameraUpdate, the four-argument overload treats padding as width and
        // height and offset as the inner padding.
        if (padding == 0) {
            return CameraUpdateFactory.newLatLngBounds(bounds, offset)
        } else {
            return CameraUpdateFactory
                .newLatLngBounds(bounds, padding, padding, offset)
        }
    }

    private fun getCachedDescriptor(cachedKey: String): BitmapDescriptor? {
        return markerCache.get(cachedKey)
    }

    /**
     * Estimates how far the route's horizontal extent pushes markers off screen. The heading is
     * folded to 0–90° from north-south, and length × tan gives the projected width. When less than
     * half a marker fits beside it, the padding is used. For example, at 30°, length 1200, screen
     * 1080 and marker 400: the projection is 692, 540 − 692 < 200, so padding = min(680, 1200) =
     * 680. Since 680 / 0.577 > 680, the result becomes 392.
     */
    private fun computeBoundsPadding(
        heading: Double, length: Int, markerSize: Int,
        edge: Boolean
    ): Int {
        val degrees: Double
        // Folds southward headings onto the same angle. For example, −150° and 150° both become
        // 30°.
        if (abs(heading) > 90) degrees = 180 - abs(heading)
        else degrees = abs(heading)
        val tangent: Double = tan(Math.toRadians(degrees))

        // when edge, only half of the length is taken into account
        val sum: Double = if (edge) length / 2.0 else length.toDouble()
        // Kotlin's toInt saturates, so a heading of exactly ±90°, where the tangent is huge, gives
        // Int.MAX_VALUE rather than overflowing.
        val projectedSize = (sum * tangent).toInt()
        var padding: Int = 0
        // Returns 0 when the projection leaves at least half a marker of room. Heading 0 always
        // does so, since the tangent is 0.
        if ((screenWidth / 2 - projectedSize < markerSize / 2)) {
            padding = min(screenWidth - markerSize, length)
            // The quotient exceeds padding only for tangents below 1, which means angles under
            // 45°. The padding then shrinks by the tangent.
            if ((padding / tangent).toInt() > padding) {
                //maximum acceptable width
                padding = (padding * tangent).toInt()
            }
        }
        return padding
    }

    /**
     * Shared taxi and public transport have their own pickup bubble styles; every other supplier
     * uses the standard PICKUP style.
     */
    private fun pickupMarkerType(rideSupplier: RideSupplier): ProposalMarkerType {
        when (rideSupplier) {
            RideSupplier.SHARED_TAXI -> return ProposalMarkerType.PICKUP_ST
            RideSupplier.PUBLIC_TRANSPORT -> return ProposalMarkerType.PICKUP_PUBLIC_TRANSPORT
            else -> return ProposalMarkerType.PICKUP
        }
    }

    /**
     * Renders a ProposalMarkerView to a bitmap on every call; none of these are cached. Pickup
     * bubbles record width and height, and dropoff bubbles record width only. These sizes become
     * the marker padding for the next camera update.
     */
    private fun createMarkerDescriptor(
        address: String?,
        nearBy: String?,
        markerType: MarkerType?,
        proposalMarkerType: ProposalMarkerType?,
        supplier: RideSupplier
    ): BitmapDescriptor {
        val inflatedView =
            ProposalMarkerView(getApplication<Application>(), address, nearBy, proposalMarkerType, supplier)
        val bitmap = inflatedView.getBitmap()
        if (MarkerType.PICKUP_MARKER == markerType) {
            pickupMarkerWidth = bitmap.width
            pickupMarkerHeight = bitmap.height
        } else if (MarkerType.DROPOFF_MARKER == markerType) {
            dropoffMarkerWidth = bitmap.width
            bitmap.height
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }
}
