/*
 * Heartbeats drive this screen. requestHeartBeat asks HeartBeatManager for one, and each answer
 * reaches handleHeartBeat, which stores it as lastHeartBeat, hands it to the dispatcher and the
 * top presenter, and maps its ride status to state machine events. For a fresh answer while a ride
 * is open or awaited, handleHeartBeat also asks again after RIDE_HEARTBEAT_MILLIS. Controllers
 * join the dispatcher by being assigned to their properties; the host activity is set only through
 * setManagerViewModel, which must come before onMapReady, handleBackPress or the waiting screen
 * can use it. onStateChanged and onActivityResult carry the booking and rating flows between the
 * state machine, the server and the waiting screen.
 */
package via.rider.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.GoogleMap
import java.lang.ref.WeakReference
import via.rider.infra.utils.Optional
import via.rider.activities.multileg.MultilegRouteViewModel
import via.rider.components.ViaDrawerToggle
import via.rider.components.ticket.ConcessionViewModel
import via.rider.controllers.AcceptedProposalController
import via.rider.controllers.BookRideFlowController
import via.rider.controllers.ErrorHandler
import via.rider.controllers.InRideController
import via.rider.controllers.InterModalTopPresenter
import via.rider.controllers.RideLayoutsView
import via.rider.controllers.RideViewsDispatcher
import via.rider.controllers.SupportActionsController
import via.rider.controllers.googlemap.MapCameraManager
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.response.HeartBeatResponse
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.PaymentScreen
import via.rider.interfaces.RefreshListener
import via.rider.managers.HeartBeatManager
import via.rider.managers.PlusOneTypesManager
import via.rider.model.ProfileDeeplink
import via.rider.statemachine.events.AuthErrorEvent
import via.rider.statemachine.events.feedback.RequestRateYourRideDetailsEvent
import via.rider.statemachine.events.legacy.HbAcceptedEvent
import via.rider.statemachine.events.legacy.HbBoardedEvent
import via.rider.statemachine.events.legacy.OnActivePersonaChangedEvent
import via.rider.statemachine.viewaction.LineInfoViewAction
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface
import via.rider.statemachine.viewaction.RouteViewAction
import via.statemachine.State
import via.rider.frontend.entity.location.LatLng
import via.rider.frontend.request.SetTipRequest
import via.rider.frontend.request.RateRideRequest
import via.rider.statemachine.events.feedback.OnRateRideCancelledEvent
import via.rider.statemachine.events.feedback.OnRateRideDismissedEvent
import via.rider.statemachine.events.feedback.OnRateRideSubmittedEvent
import via.rider.statemachine.events.feedback.ShowRateYourRideDialogEvent
import via.rider.statemachine.states.boarded.BoardedState
import via.rider.statemachine.states.feedback.RequestingRateYourRideDetailsState
import via.rider.statemachine.states.feedback.ShowingRateYourRideDialogState
import via.smvvm.ViewAction
import via.rider.dialog.dialogs.AlertDialogData
import via.rider.repository.WelcomeMessageRepository
import maacom.saptco.R
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.statemachine.events.legacy.LegacyResetPickupEvent
import via.rider.statemachine.states.accepted.WaitingForAcceptedHBState
import via.rider.frontend.response.AcceptProposalResponse
import via.rider.statemachine.payload.ProposalStatePayload

/**
 * The map screen's view model for its legacy controllers (accepted proposal, in ride, booking
 * buttons, support actions and the ride layouts): it holds them, hands them every heartbeat
 * through one [RideViewsDispatcher], turns heartbeats that accept or board the ride into state
 * machine events, and keeps the messages and deeplinks the screen was opened with until they are
 * shown.
 */
class LegacyMapViewModel(application: Application) :
    ViaRiderStateMachineViewModel<State<*>>(application), RefreshListener {

    companion object {
        private val logger = ViaLogger.getLogger(LegacyMapViewModel::class.java)
        /**
         * The activity is named by class name and started with setClassName. If no such class is
         * installed, starting it fails at run time rather than at compile time.
         */
        private const val SEARCHING_FOR_DRIVER_ACTIVITY = "via.rider.activities.SearchingForDriverActivity"
        /**
         * onActivityResult claims this code, so no other result that the screen forwards may use
         * 21.
         */
        const val SEARCHING_FOR_DRIVER_REQUEST_CODE = 21

        /** How often heartbeats are asked for while a ride is open. */
        const val RIDE_HEARTBEAT_MILLIS = 5_000L
    }

    /**
     * Every heartbeat, heartbeat error, tip answer and pause or resume reaches the controllers
     * only through this one dispatcher.
     */
    private val dispatcher = RideViewsDispatcher()
    /**
     * Starts as false; it is changed only by setRefreshing, and refreshing exposes it read-only.
     */
    private val refreshingData = MutableLiveData(false)
    /**
     * Held weakly so the view model, which can outlive its activity, does not keep it alive. It is
     * cleared in onCleared, and every use goes through get() and stops when the activity is gone.
     */
    private var hostActivity: WeakReference<Activity>? = null
    /**
     * Null until the first heartbeat. While it is null, the status checks answer false, and
     * sendTip and showFareInfo do nothing.
     */
    private var lastHeartBeat: HeartBeatResponse? = null
    /**
     * Stays false until subscribeToUpdates; until then onResume starts no polling.
     */
    private var subscribed = false

    /**
     * Each non-null assignment registers the controller with the dispatcher. Assigning null only
     * clears the field and leaves the dispatcher untouched. The five setters below follow the same
     * rule.
     */
    var acceptedProposalController: AcceptedProposalController? = null
        set(value) {
            field = value
            value?.let { dispatcher.addController(it) }
        }
    var rideLayoutsView: RideLayoutsView? = null
        set(value) {
            field = value
            value?.let { dispatcher.addController(it) }
        }
    var inRideController: InRideController? = null
        set(value) {
            field = value
            value?.let { dispatcher.addController(it) }
        }
    var interModalTopPresenter: InterModalTopPresenter? = null
        set(value) {
            field = value
            value?.let { dispatcher.addController(it) }
        }
    var bookRideFlowController: BookRideFlowController? = null
        set(value) {
            field = value
            value?.let { dispatcher.addController(it) }
        }
    var supportActionsController: SupportActionsController? = null
        set(value) {
            field = value
            value?.let { dispatcher.addController(it) }
        }
    var errorHandler: ErrorHandler? = null
    var drawerLayout: DrawerLayout? = null
    var drawerToggle: ViaDrawerToggle? = null
    var rideInfoView: View? = null
    var pickupPinView: View? = null
    var statusView: View? = null
    var tippingView: View? = null
    var supportActionsView: View? = null
    var inRideLocationButton: View? = null
    var progressView: View? = null
    var paymentScreen: PaymentScreen? = null

    /**
     * Set together with concessionViewModel, only through setConcessionView.
     */
    var concessionView: View? = null
        private set
    var concessionViewModel: ConcessionViewModel? = null
        private set

    var managerViewModel: ManagerViewModel? = null
        private set
    var publicTransportRouteViewModel: PublicTransportVehicleLiveRouteViewModel? = null
    var multilegRouteViewModel: MultilegRouteViewModel? = null

    /**
     * Created only in onMapReady. Before that, every showLine call is skipped by the safe call,
     * although the chosen route is still recorded.
     */
    var mapCameraManager: MapCameraManager? = null
        private set

    // What the screen was opened with, kept until shown or used.
    var profileDeeplink: Optional<ProfileDeeplink> = Optional.empty()
    var wavMessage: Optional<String> = Optional.empty()
    var wavAppPackage: Optional<String> = Optional.empty()
    var wavAppWebUrl: Optional<String> = Optional.empty()
    var emailVerificationAnnouncement: Optional<Announcement> = Optional.empty()
    var welcomeMessage: Optional<String> = Optional.empty()
    var messageToRider: Optional<String> = Optional.empty()

    /** The last line-details route and multi-leg route the screen asked to draw. */
    var lineDetailsRoute: LineInfoViewAction? = null
        private set
    var multiLegRoute: RouteViewAction? = null
        private set

    fun setConcessionView(view: View?, viewModel: ConcessionViewModel?) {
        concessionView = view
        concessionViewModel = viewModel
    }

    /**
     * A null activity clears the reference, after which onMapReady, handleBackPress and
     * startSearchingForDriverActivity return without doing anything.
     */
    fun setManagerViewModel(viewModel: ManagerViewModel?, activity: Activity?) {
        managerViewModel = viewModel
        hostActivity = activity?.let { WeakReference(it) }
    }

    val refreshing: LiveData<Boolean>
        get() = refreshingData

    /**
     * MutableLiveData.value may only be set on the main thread. The progress view follows the same
     * flag, visible while refreshing and gone otherwise.
     */
    override fun setRefreshing(refreshing: Boolean) {
        refreshingData.value = refreshing
        progressView?.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    /** Asks for a new heartbeat at once. */
    override fun onRefresh() {
        requestHeartBeat()
    }

    fun onCreate() {
        // A heartbeat answered before the screen existed is handed over as cached.
        val last = HeartBeatManager.getInstance().lastHeartBeatResponse
        // Runs only when no heartbeat has been handled yet, and hands the answer over as cached,
        // so it does not start a second polling chain.
        if (lastHeartBeat == null && last != null) {
            handleHeartBeat(last, true)
        }
    }

    fun onStart() {
        dispatcher.setAppInForeground(true)
    }

    /**
     * Controllers are resumed before the welcome dialog and the heartbeat, so they are active when
     * an answer arrives.
     */
    fun onResume() {
        dispatcher.resumeControllers()
        // The welcome the screen was opened with after sign-up is shown once.
        if (welcomeMessage.isPresent) {
            // The message is marked as shown before the dialog is raised, and clearing the
            // Optional below means a later resume does not show it again.
            WelcomeMessageRepository(getApplication<Application>()).setWelcomeMessageShown(true)
            doViewAction(ViewAction("SHOW_ALERT_DIALOG_ACTION", AlertDialogData.builder().setCancelable(true).setMessage(welcomeMessage.get())
                .setPositiveText(getApplication<Application>().getString(R.string.ok)).build()))
            welcomeMessage = Optional.empty()
        }
        // Only after subscribeToUpdates does each return to the screen fetch a fresh heartbeat.
        if (subscribed) {
            requestHeartBeat()
        }
    }

    /**
     * Heartbeats are cancelled first so that no answer reaches paused controllers or a detached
     * map. super.onCleared runs last.
     */
    override fun onCleared() {
        HeartBeatManager.getInstance().cancelHeartBeat()
        dispatcher.pauseControllers()
        mapCameraManager?.detachMapView()
        hostActivity = null
        super.onCleared()
    }

    /** From now on every heartbeat answer reaches the controllers. */
    fun subscribeToUpdates() {
        // The flag is set before the first request, so every later onResume also asks for a
        // heartbeat.
        subscribed = true
        requestHeartBeat()
    }

    /**
     * Without credentials nothing is requested, while a null city id is still passed on. A
     * successful answer goes to handleHeartBeat as not cached, so it may schedule the next one.
     */
    private fun requestHeartBeat(delayMillis: Long? = null) {
        val credentials = getCredentials() ?: return
        val cityId = repositoriesContainer.cityRepository.city?.cityId
        HeartBeatManager.getInstance().requestHeartBeat(
            getApplication<Application>(), credentials, true, cityId, null, delayMillis, false, null,
            { response -> handleHeartBeat(response, false) },
            { error ->
                dispatcher.onHeartBeatError(error)
                // The dispatcher sees the error before the view model's general API error handling
                // does.
                onApiError(error)
            })
    }

    /**
     * The answer is stored and dispatched before any state event is fired, so the controllers and
     * status checks see it first.
     */
    fun handleHeartBeat(response: HeartBeatResponse, cached: Boolean) {
        lastHeartBeat = response
        dispatcher.onHeartBeatReceived(response, cached)
        interModalTopPresenter?.updateFromHeartBeat(response)
        // A null status means neither a current ride status nor a pending one exists; in
        // BoardedState, that starts the rating flow.
        when (rideStatusOf(response)) {
            RideStatus.ACCEPTED -> {
                sendEventWithPayload(HbAcceptedEvent::class.java, response)
                // the accepted ride's sheet: vehicle, driver, ETA and cancel ride
                acceptedProposalController?.drawAcceptedRideInfo(response.currentRideDetails?.rideInfo, response.rideSupplier,
                    response.currentRideDetails?.rideId, false, false, false, null, null)
            }
            RideStatus.BOARDED -> {
                sendEventWithPayload(HbBoardedEvent::class.java, response)
                // on board: the in-ride sheet takes the accepted one's place
                acceptedProposalController?.takeIf { it.isViewVisible }?.hideView()
                inRideController?.takeIf { !it.isViewVisible }?.showView()
            }
            // the boarded ride is over (the heartbeat holds no ride): the feedback flow asks for it to be rated
            null -> if (isInState(BoardedState::class.java)) fireEvent(RequestRateYourRideDetailsEvent::class.java)
            else -> Unit
        }
        // Heartbeats go on while a ride is open or the accepted one is awaited.
        if (!cached && (shouldHandleBackPress() || isInState(WaitingForAcceptedHBState::class.java))) {
            // Worked example: a fresh SEARCHING_FOR_DRIVER answer schedules the next heartbeat
            // 5000 ms later; a null status outside WaitingForAcceptedHBState ends the chain; a
            // cached answer never schedules one.
            requestHeartBeat(RIDE_HEARTBEAT_MILLIS)
        }
    }

    /**
     * The current ride's status wins over the pending one. For example, current BOARDED with
     * pending SEARCHING_FOR_DRIVER gives BOARDED; without current ride details the pending status
     * is used; a null response gives null.
     */
    private fun rideStatusOf(response: HeartBeatResponse?): RideStatus? =
        response?.currentRideDetails?.rideStatus ?: response?.pendingRideStatus

    /** Whether the booked ride still waits for a driver to be assigned. */
    fun isPendingForAssignment(): Boolean = rideStatusOf(lastHeartBeat) == RideStatus.SEARCHING_FOR_DRIVER

    /** Sends the tip chosen in the in-ride sheet for the current ride; the answer (or error) reaches the controllers. */
    fun sendTip(chosenIndex: Int?, customCentsAmount: Int?) {
        val credentials = getCredentials() ?: return
        // The tip applies to the ride in the last heartbeat. With no credentials or no ride id,
        // nothing is sent and no callback runs.
        val rideId = lastHeartBeat?.currentRideDetails?.rideId ?: return
        SetTipRequest(credentials, repositoriesContainer.cityRepository.city?.cityId, getClientDetails(), rideId,
            chosenIndex, customCentsAmount,
            { response -> dispatcher.onTippingLoaded(response) },
            { error -> dispatcher.onTippingError2(error) }).send()
    }

    /** Shows the fare of the current ride (the last heartbeat's). */
    fun showFareInfo() {
        // Without a cost in the last heartbeat no dialog appears; otherwise the cost is formatted
        // into the fare_info_message string.
        val cost = lastHeartBeat?.currentRideDetails?.rideInfo?.rideCost ?: return
        val app = getApplication<Application>()
        doViewAction(ViewAction("SHOW_ALERT_DIALOG_ACTION", AlertDialogData.builder().setCancelable(true).title(app.getString(R.string.fare_info))
            .setMessage(app.getString(R.string.fare_info_message, cost)).setPositiveText(app.getString(R.string.ok)).build()))
    }

    fun loadPlusOneTypes() {
        val credentials = getCredentials() ?: return
        // Unlike requestHeartBeat, this request needs a city id and is skipped without one.
        val cityId = repositoriesContainer.cityRepository.city?.cityId ?: return
        PlusOneTypesManager.getInstance(getApplication<Application>()).requestPassengersTypes(
            getApplication<Application>(),
            { logger.debug("plus one types loaded") },
            { error -> logger.warning("plus one types failed: " + error.message) },
            { },
            credentials, cityId, getClientDetails())
    }

    /** While a ride is booked or under way, back leaves the map screen in place. */
    fun shouldHandleBackPress(): Boolean = when (rideStatusOf(lastHeartBeat)) {
        // Only these three statuses count; any other status, or no heartbeat at all, gives false.
        RideStatus.SEARCHING_FOR_DRIVER, RideStatus.ACCEPTED, RideStatus.BOARDED -> true
        else -> false
    }

    /** Sends the app to the background rather than leaving the ride screen. */
    fun handleBackPress() {
        // With true, the whole task moves to the back even when this activity is not the task's
        // root.
        hostActivity?.get()?.moveTaskToBack(true)
    }

    fun onFeedbackClicked() {
        fireEvent(RequestRateYourRideDetailsEvent::class.java)
    }

    fun onProfileChanged() {
        fireEvent(OnActivePersonaChangedEvent::class.java)
    }

    fun onNoAuthCredentials() {
        // Polling is cancelled before the auth error event, so no further heartbeat is sent with
        // the rejected credentials.
        HeartBeatManager.getInstance().cancelHeartBeat()
        sendEventWithPayload(AuthErrorEvent::class.java, null)
    }

    fun handleIntent(intent: Intent?) {
        val extras = intent?.extras ?: return
        // A heartbeat passed in the intent is handled as cached: the controllers get it, but no
        // polling is scheduled. A value of any other type is ignored.
        if (extras.containsKey("heartBeat")) {
            (intent.getSerializableExtra("heartBeat") as? HeartBeatResponse)?.let { handleHeartBeat(it, true) }
        }
    }

    fun onMapReady(googleMap: GoogleMap) {
        // Needs the activity from setManagerViewModel; without it no camera manager is made. Every
        // zoom change of the map is passed to the public transport route view model.
        val activity = hostActivity?.get() ?: return
        mapCameraManager = MapCameraManager(activity, googleMap) { zoom ->
            publicTransportRouteViewModel?.onMapZoomChanged(zoom)
        }
    }

    /** Draws the line whose details the rider opened; it stays drawn while they are shown. */
    fun showLineDetailsRoute(lineInfoViewAction: LineInfoViewAction) {
        lineDetailsRoute = lineInfoViewAction
        // The two routes exclude each other: setting one clears the other, and onStateChanged
        // later drops the line details route.
        multiLegRoute = null
        mapCameraManager?.showLine(lineInfoViewAction.lineInfo, lineInfoViewAction.lineColor)
    }

    fun showMultiLegRoute(routeViewAction: RouteViewAction) {
        multiLegRoute = routeViewAction
        lineDetailsRoute = null
        // This asks the camera manager for no line, the same call onStateChanged makes when it
        // drops the line details route.
        mapCameraManager?.showLine(null, 0)
    }

    /**
     * Opens the waiting-for-a-driver screen for the ride just requested, for a result, with the options the
     * screen reads from its intent: the proposal waited on and its supplier, a pickup time making it a
     * prebooking; cancelling stays allowed and the screen sends heartbeats.
     */
    fun startSearchingForDriverActivity(rideId: Long?, origin: LatLng?, proposal: ProposalContainer?, destination: LatLng?,
                                        eta: Long?, paymentMethod: PaymentMethodType?, pickupTime: Long?,
                                        passengerCount: Int, accessFromScreen: String?) {
        val activity = hostActivity?.get() ?: return
        val intent = Intent().setClassName(activity, SEARCHING_FOR_DRIVER_ACTIVITY)
        proposal?.proposal?.proposalId?.let { intent.putExtra("proposalId", it) }
        proposal?.rideSupplier?.let { intent.putExtra("rideSupplier", it) }
        rideId?.let { intent.putExtra("prescheduledRideId", it) }
        // Any non-null pickup time marks a prebooking, including 0.
        intent.putExtra("isPrebookingWaitingForDriver", pickupTime != null)
        logger.debug("waiting for a driver: ride $rideId from $origin to $destination, eta $eta, $paymentMethod, " +
                "$passengerCount passengers, from $accessFromScreen")
        // The result comes back through onActivityResult with SEARCHING_FOR_DRIVER_REQUEST_CODE.
        activity.startActivityForResult(intent, SEARCHING_FOR_DRIVER_REQUEST_CODE)
    }

    /**
     * The waiting screen's answer: a driver found (OK) is followed by heartbeats, which bring the accepted
     * ride; cancelled, no driver (the screen's cancel) and prescheduled (3) or closed (4) leave the map idle.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // This code is fully handled here and true is returned, so neither handleIntent nor the
        // superclass sees this result's data.
        if (requestCode == SEARCHING_FOR_DRIVER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                requestHeartBeat()
            } else {
                // Any result other than OK stops polling and resets the pickup through the state
                // machine.
                HeartBeatManager.getInstance().cancelHeartBeat()
                fireEvent(LegacyResetPickupEvent::class.java)
            }
            return true
        }
        // For any other request, a heartbeat carried in the result data is handled as cached
        // before the superclass gets the result.
        handleIntent(data)
        return super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * After an on-demand accept the map opens the waiting screen for the booked ride (its result follows). Feedback
     * asks the server for the completed ride to rate and shows the rating dialog for it (none: back to idle).
     */
    override fun onStateChanged(state: State<*>?) {
        // The line details route is dropped once the state leaves line details, so the line does
        // not stay drawn on other screens.
        if (lineDetailsRoute != null && state !is IdlePublicTransportationLineDetailsInterface) {
            lineDetailsRoute = null
            mapCameraManager?.showLine(null, 0)
        }
        if (state is WaitingForAcceptedHBState) {
            // the booked ride waits for its driver on the waiting screen, which answers when one is found
            val booked = state.payload as? AcceptProposalResponse
            // The booked ride's id is saved even when the payload is not an
            // AcceptProposalResponse, in which case the id is null.
            repositoriesContainer.rideRepository.save(booked?.rideId)
            // The proposal is taken from the previous state's payload, which in the booking flow
            // holds the proposal the rider picked.
            val proposal = (getStateMachine().previousState?.payload as? ProposalStatePayload)?.selectedProposalContainer
            doViewAction(ViewAction("start_searching_for_driver_activity", RideWaitingParams(proposal = proposal,
                rideSupplier = booked?.rideSupplier, shouldShowWaitingScreen = true, canCancelRide = true, startSendingHeartbeat = true)))
        } else if (state is RequestingRateYourRideDetailsState) {
            // With no ride id and no rating, the request asks which ride is due for rating. A ride
            // id leads to the rating dialog; no ride, or an error, dismisses the flow and returns
            // the map to idle.
            RateRideRequest(getCredentials(), repositoriesContainer.cityRepository.city?.cityId, getClientDetails(), null, null,
                { response ->
                    if (response.rideId != null) sendEventWithPayload(ShowRateYourRideDialogEvent::class.java, response.rideId)
                    else fireEvent(OnRateRideDismissedEvent::class.java)
                },
                { error ->
                    fireEvent(OnRateRideDismissedEvent::class.java)
                    onApiError(error)
                }).send()
        } else if (state is ShowingRateYourRideDialogState) {
            // The payload is the ride id that was sent with ShowRateYourRideDialogEvent.
            doViewAction(ViewAction("show_rate_ride_dialog", state.payload))
        }
    }

    /** Sends the rider's stars for the ride; once stored the map goes back to idle, a refusal shows the server's message. */
    fun rateRide(rideId: Long, rating: Int) {
        // The same request with a ride id and a rating stores the rating. On failure the flow is
        // cancelled first, and the general error handling then shows the server's message.
        RateRideRequest(getCredentials(), repositoriesContainer.cityRepository.city?.cityId, getClientDetails(), rideId, rating,
            { fireEvent(OnRateRideSubmittedEvent::class.java) },
            { error ->
                fireEvent(OnRateRideCancelledEvent::class.java)
                onApiError(error)
            }).send()
    }

    fun onRateRideDismissed() {
        fireEvent(OnRateRideDismissedEvent::class.java)
    }
}
