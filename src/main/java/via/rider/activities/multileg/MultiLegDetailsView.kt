/*
 * Shows one multi-leg trip proposal inside a vertical layout: it loads the proposal through the
 * shared route view model, renders the headers and leg list, wires a single call-to-action button,
 * and reports outcomes to a ResultListener. Callers set the activity and listener, then feed data
 * through loadFromIntent or setMultiLegData, then call fetchProposalWithFlags or refresh, which
 * fetches once and then keeps polling silently. Every response goes through onProposalResponse,
 * which may start an expiry countdown for multi_providers proposals; resumeHeartBeat separately
 * drives a self-reposting heartbeat while the ride is accepted or boarded. Every exit path cancels
 * the timers, resets the route view model and stops the heartbeat, in that order, before one
 * listener callback.
 */
package via.rider.activities.multileg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlin.math.roundToLong
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.activities.BaseViaRiderActivity
import via.rider.activities.tickets.WebTicketsActivity
import via.rider.analytics.EventTracker
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.analytics.logs.trip.CancelPrescheduledRideAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideConfirmationAnalyticsLog
import via.rider.analytics.logs.trip.CancelPrescheduledRideImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportBuyTicketAnalyticsLog
import via.rider.components.CustomButton
import via.rider.components.CustomTextView
import via.rider.components.components.CountdownTimer
import via.rider.frontend.entity.directions.CallToAction
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.frontend.entity.directions.MultiLegViewWrapper
import via.rider.frontend.entity.directions.MultiLegHeader
import via.rider.frontend.entity.directions.TimeAndZone
import via.rider.frontend.entity.intermodal.InterModalData
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.error.PrescheduledRideStatusError
import via.rider.frontend.response.HeartBeatResponse
import via.rider.frontend.response.MultilegProposalResponse
import via.rider.frontend.response.WebVerificationResponse
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.LocaleUtils
import via.rider.model.multileg.VehicleLiveDataState
import via.rider.util.DateTimeUtils
import via.rider.util.DialogUtils
import via.rider.util.EmailIntentUtils
import via.rider.util.NetworkUtils
import via.rider.util.TextDisplayUtils
import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel

/**
 * The constructor context must be a FragmentActivity, because the fragmentActivity field casts it
 * and the cast throws otherwise; the view models come from that activity.
 */
class MultiLegDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Heartbeat delays are in milliseconds: 30000 when no delay was supplied, 10000 once a
     * heartbeat reports that the rider has boarded.
     */
    companion object {
        private val LOGGER = ViaLogger.getLogger(MultiLegDetailsView::class.java)
        private const val DEFAULT_HEART_BEAT_DELAY_MILLIS = 30000
        private const val UPDATED_HEART_BEAT_DELAY_MILLIS = 10000
    }

    /**
     * Each value maps to a fixed set of visibilities in showState; LOADED is only set when a
     * response has at least one leg.
     */
    enum class State { LOADING, LOADED, ERROR }

    /**
     * close is called when the ride ends or is cancelled, and back on the back button or after an
     * error dialog. onLegs gets the raw legs of each loaded response and of the route button.
     * onAction gets one of CLOSE_PROPOSALS, ACCEPT_PROPOSALS, REQUEST_PROPOSALS_AGAIN or
     * RESET_TO_DROPOFF.
     */
    interface ResultListener {
        fun close()
        fun back()
        fun onLegs(legs: List<MultiLeg>?)
        fun onAction(actionType: String)
    }

    private var proposalUuid: String? = null
    /**
     * Its rideStatus picks which headers are shown and whether heartbeats may run; a heartbeat
     * that reports boarding replaces it.
     */
    private var interModalData: InterModalData? = null
    private var proposalType: String? = null
    private var proposalId: Long? = null
    /**
     * Set true on each fetch and false by cancelTimers; the expiry callback shows its dialog only
     * while this is true.
     */
    private var isActive = true
    /**
     * Guards startHeartBeat, so a second call cannot start a second reposting loop; stopHeartBeat
     * clears it.
     */
    private var heartBeatsRunning = false
    /**
     * Milliseconds between heartbeats. Bundle.getInt yields 0 for a missing extra, so after
     * loadFromIntent this is never null; only setMultiLegData can leave it null, and the runnable
     * then applies the 30000 default.
     */
    private var heartBeatDelay: Int? = null
    private var heartBeatHandler: Handler? = null
    /**
     * onProposalResponse runs on every poll, so this flag keeps one countdown per fetch cycle;
     * fetchProposalWithFlags and cancelTimers reset it.
     */
    private var timerStarted = false
    private var proposalTimerDuration: Double? = null
    /**
     * Seconds left on the proposal at startTimeMillis; when null, the countdown uses the full
     * timer duration instead.
     */
    private var timerRemainsSeconds: Long? = null
    /**
     * The action the button was last wired for; it goes into every itinerary impression and keeps
     * its old value when a response has no legs.
     */
    private var actionType: String? = null
    /**
     * Passed to every proposal request, polling ones included, until the next
     * fetchProposalWithFlags call.
     */
    private var forceRefresh = false
    private var requestId: String? = null
    private var source: String? = null
    private var countDownTimer: CountdownTimer? = null
    private var progressAnimator: ValueAnimator? = null
    /**
     * Set when proposal data arrives; the countdown subtracts the time elapsed since then from
     * timerRemainsSeconds.
     */
    private var startTimeMillis: Long = 0

    private var activity: BaseViaRiderActivity? = null
    private val fragmentActivity: FragmentActivity = context as FragmentActivity
    private var resultListener: ResultListener? = null

    /**
     * Both view models are scoped to the hosting activity, so their state outlives this view and
     * is shared with anything else in that activity that asks for them.
     */
    private val routeViewModel = ViewModelProvider(fragmentActivity).get(MultilegRouteViewModel::class.java)
    private val liveRouteViewModel =
        ViewModelProvider(fragmentActivity).get(PublicTransportVehicleLiveRouteViewModel::class.java)

    init {
        inflate(context, R.layout.multi_leg_details_view, this)
    }

    /**
     * The stored activity hosts every dialog, is checked by the heartbeat for finishing, and
     * supplies the window manager for the progress-bar width.
     */
    fun setActivity(activity: BaseViaRiderActivity, wasFromUpdateRide: Boolean) {
        this.activity = activity
    }

    fun setResultListener(listener: ResultListener) {
        this.resultListener = listener
    }

    /**
     * A null intent or one without extras leaves every field unchanged. Bundle getters return 0 or
     * 0.0 for missing numeric extras, so an absent timer duration means no countdown starts,
     * because it must be above 0.
     */
    fun loadFromIntent(intent: Intent?) {
        intent?.extras?.let { extras ->
            proposalUuid = extras.getString("proposal_uuid", null)
            if (!proposalUuid.isNullOrEmpty()) {
                routeViewModel.setProposalUuid(proposalUuid)
            }
            // The cast to a nullable type lets a missing extra stay null; an extra of another type
            // makes the cast throw.
            interModalData = extras.getSerializable("inter_modal_data") as InterModalData?
            proposalType = extras.getString("proposal_type", "multi_leg_public_transportation")
            proposalId = extras.getLong("proposal_id")
            proposalTimerDuration = extras.getDouble("PROPOSAL_TIMER_DURATION")
            timerRemainsSeconds = extras.getLong("PROPOSAL_TIMER_REMAINS_SECONDS")
            heartBeatDelay = extras.getInt("HEART_BEAT_DELAY")
            startTimeMillis = System.currentTimeMillis()
            requestId = extras.getString("request_id")
            source = extras.getString("source")
        }
    }

    /**
     * Takes the same fields as loadFromIntent from a data object; nullable values stay null here
     * instead of falling back to Bundle defaults.
     */
    fun setMultiLegData(data: MultiLegData) {
        proposalUuid = data.proposalUUID
        if (!proposalUuid.isNullOrEmpty()) {
            routeViewModel.setProposalUuid(proposalUuid)
        }
        interModalData = data.interModalData
        proposalType = data.proposalType
        proposalId = data.proposalId
        proposalTimerDuration = data.timerDuration
        timerRemainsSeconds = data.timerRemainsSeconds
        heartBeatDelay = data.heartbeatDelay
        startTimeMillis = System.currentTimeMillis()
        requestId = data.requestId
        source = data.source
    }

    /**
     * Clears isActive and timerStarted so that a new countdown and expiry dialog can happen. Only
     * the first fetch shows progress and errors; the polling timer then calls fetchProposal(true),
     * which updates the list without progress or error UI.
     */
    fun fetchProposalWithFlags(isFromRideFlow: Boolean, forceRefresh: Boolean) {
        isActive = true
        timerStarted = false
        this.forceRefresh = forceRefresh
        setState(State.LOADING)
        // With no item animator, the list replaces its items on each poll without change
        // animations.
        findViewById<MultilegRouteRecyclerView>(R.id.recyclerView).itemAnimator = null
        val backButton = findViewById<AppCompatImageView>(R.id.ivMultiLegCBack)
        backButton.visibility = if (isFromRideFlow) VISIBLE else GONE
        // The back arrow runs the full teardown in handleBack before calling the listener's
        // back().
        findViewById<AppCompatImageView>(R.id.ivMultiLegCBack).setOnClickListener(::onBackClick)
        fetchProposal(false)
        routeViewModel.getPollingTimer().startTimer { fetchProposal(true) }
    }

    /** Loads the proposal set by setMultiLegData, as shown on the map screen (no back button). */
    fun refresh() {
        fetchProposalWithFlags(false, false)
    }

    /** Stops the timers, the polling and the heartbeat of the proposal shown last. */
    fun clear() {
        cancelTimers()
        routeViewModel.resetState()
        stopHeartBeat()
    }

    /** The route button hands the last loaded legs to the listener; it is disabled when the route can't be shown. */
    fun updateRouteButton(isDisabled: Boolean, isVisible: Boolean) {
        val routeButton = findViewById<CustomButton>(R.id.btnShowRoute)
        routeButton.isEnabled = !isDisabled
        routeButton.visibility = if (isVisible) VISIBLE else GONE
        routeButton.setOnClickListener { _ ->
            resultListener?.onLegs(routeViewModel.getLastProposalResponseLiveData().value?.legs)
        }
    }

    /**
     * Clears every pending post on the latest heartbeat handler; each run replaces that handler,
     * and only the latest holds a pending post. It also cancels any in-flight request in the route
     * view model.
     */
    fun stopHeartBeat() {
        LOGGER.debug("stopHeartBeat")
        heartBeatsRunning = false
        heartBeatHandler?.removeCallbacksAndMessages(null)
        routeViewModel.cancelRequest()
    }

    /**
     * Starts heartbeats only for ACCEPTED or BOARDED rides; it does nothing when interModalData or
     * its status is null, or when a loop is already running.
     */
    fun resumeHeartBeat() {
        interModalData?.rideStatus?.let {
            if (it == RideStatus.ACCEPTED || it == RideStatus.BOARDED) {
                startHeartBeat()
            }
        }
    }

    private fun updateProgress(actionVisible: Boolean) {
        setProgressVisible(actionVisible)
    }

    private fun setState(state: State) {
        showState(state)
    }

    /**
     * Polling passes null progress and error observers, so background refreshes never show the
     * spinner or an error dialog; every call still delivers responses to onProposalResponse.
     */
    private fun fetchProposal(isFromPolling: Boolean) {
        val progressObserver: Observer<Boolean>? = if (!isFromPolling) getProgressObserver() else null
        val errorObserver: Observer<Exception>? = if (!isFromPolling) getErrorObserver() else null
        routeViewModel.requestProposal(
            fragmentActivity,
            progressObserver,
            getResponseObserver(),
            errorObserver,
            interModalData?.rideStatus?.name,
            forceRefresh
        )
    }

    private fun getProgressObserver(): Observer<Boolean> = Observer {
        updateProgress(it)
    }

    private fun getResponseObserver(): Observer<MultilegProposalResponse> = Observer {
        onProposalResponse(it)
    }

    private fun getErrorObserver(): Observer<Exception> = Observer {
        onProposalError(it)
    }

    private fun getHBResponseObserver(): Observer<HeartBeatResponse> = Observer {
        onHeartBeatResponse(it)
    }

    /**
     * Each run sends a heartbeat, then posts itself again after heartBeatDelay on a fresh Handler
     * tied to the calling thread's looper. The loop ends when stopHeartBeat clears the posts or
     * when the activity is gone or finishing.
     */
    private val heartBeatRunnable: Runnable = object : Runnable {
        override fun run() {
            LOGGER.debug("heartBeat.run()")
            // The comparison with false is true both when the activity is null and when it is
            // finishing, so neither case sends a heartbeat or reposts.
            if (activity?.isFinishing != false) {
                return
            }
            requestHeartBeat()
            heartBeatHandler = Handler()
            if (heartBeatDelay == null) {
                heartBeatDelay = DEFAULT_HEART_BEAT_DELAY_MILLIS
            }
            heartBeatHandler?.postDelayed(this, heartBeatDelay!!.toLong())
        }
    }

    private fun setProgressVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.layProgress).visibility = if (visible) VISIBLE else GONE
    }

    /**
     * ERROR removes the list (GONE) and shows the error layout. LOADING keeps the list INVISIBLE,
     * so it keeps its layout space. LOADED shows the list, the loaded group and both action views
     * and hides the error layout.
     */
    private fun showState(state: State) {
        when (state) {
            State.ERROR -> {
                findViewById<Group>(R.id.groupLoadedView).visibility = INVISIBLE
                findViewById<MultilegRouteRecyclerView>(R.id.recyclerView).visibility = GONE
                findViewById<RelativeLayout>(R.id.rlBtnAction).visibility = GONE
                findViewById<CustomButton>(R.id.btnAction).visibility = GONE
                findViewById<LinearLayout>(R.id.layError).visibility = VISIBLE
            }
            State.LOADING -> {
                findViewById<Group>(R.id.groupLoadedView).visibility = INVISIBLE
                findViewById<MultilegRouteRecyclerView>(R.id.recyclerView).visibility = INVISIBLE
                findViewById<RelativeLayout>(R.id.rlBtnAction).visibility = GONE
                findViewById<CustomButton>(R.id.btnAction).visibility = GONE
                findViewById<LinearLayout>(R.id.layError).visibility = GONE
            }
            State.LOADED -> {
                findViewById<Group>(R.id.groupLoadedView).visibility = VISIBLE
                findViewById<MultilegRouteRecyclerView>(R.id.recyclerView).visibility = VISIBLE
                findViewById<RelativeLayout>(R.id.rlBtnAction).visibility = VISIBLE
                findViewById<CustomButton>(R.id.btnAction).visibility = VISIBLE
                findViewById<LinearLayout>(R.id.layError).visibility = GONE
            }
        }
    }

    /**
     * Runs for first loads and polls alike. Steps, in order: pick the live-vehicle leg, fill the
     * headers by ride status, build list items and the call to action, add header and footer rows,
     * show the list or the error state, send the impression, and maybe start the expiry countdown.
     */
    private fun onProposalResponse(response: MultilegProposalResponse) {
        // Find the first leg with live vehicle data
        val liveLeg: MultiLeg? = response.legs.orEmpty().firstOrNull {
            !it.vehicleLiveData.isNullOrEmpty()
        }

        // Update the view model with the found live leg (or null)
        liveRouteViewModel.updateVehicleLiveData(liveLeg)
        // BOARDED shows the main header from interModalData with the response's ETA header.
        // ACCEPTED takes both headers from interModalData. Any other status shows the response's
        // scheduled header and hides the ETA row. Without interModalData, both headers come from
        // the response.
        if (interModalData != null) {
            when (interModalData!!.rideStatus) {
                RideStatus.BOARDED -> {
                    setMainHeaderFromHB(interModalData!!)
                    setETAHeader(response.etadHeader)
                }
                RideStatus.ACCEPTED -> {
                    setMainHeaderFromHB(interModalData!!)
                    setSecondaryHeaderFromHB(interModalData!!)
                }
                else -> {
                    setScheduledHeader(response.scheduledHeader)
                    findViewById<LinearLayoutCompat>(R.id.llEtaAndDuration).visibility = GONE
                }
            }
        } else {
            setScheduledHeader(response.scheduledHeader)
            setETAHeader(response.etadHeader)
        }

        // These are filled as a side effect of mapIndexed below and only feed the impression
        // analytics.
        val pickupTransportTypes = ArrayList<String>()
        var numOfLegs = 0
        var pickupType: String? = null
        var pickupNumberInList: Int? = null
        val updatedMultiLegListItems = response.legs
            ?.takeIf { it.isNotEmpty() }
            ?.mapIndexed { index, leg ->
                leg.type?.let {
                    pickupTransportTypes.add(it)
                    if (leg.isCurrent == true) {
                        pickupNumberInList = index + 1
                        pickupType = leg.type
                    }
                }
                MultiLegViewWrapper(
                    leg,
                    isLiveEta = liveRouteViewModel.etaMarkerData.value?.vehicleLiveDataState == VehicleLiveDataState.Live
                )
            }
            ?.toMutableList()
            ?.let { legs ->
                setState(State.LOADED)
                // Counts real legs before the header and footer rows are added: 3 legs become 5
                // list items, but numOfLegs stays 3.
                numOfLegs = legs.size
                // Runs after setState(LOADED), which has already made the action container
                // visible; setCallToAction may hide it again.
                setCallToAction(
                    response.callToAction,
                    legs.size,
                    requestId,
                    proposalUuid,
                    response.rideId
                )
                // The header row goes at index 0 with the requested pickup title and the footer
                // row at the end with the requested dropoff title.
                legs.apply {
                    add(0, MultiLegViewWrapper().apply {
                        isHeader = true
                        requestedTitle = response.requestedPickupTitle
                    })
                    add(MultiLegViewWrapper().apply {
                        isFooter = true
                        requestedTitle = response.requestedDropoffTitle
                    })
                }
            }

        // A null or empty legs list yields null here. Tapping the error text retries with a
        // non-polling fetch, which does show progress and error dialogs.
        if (updatedMultiLegListItems == null) {
            setState(State.ERROR)
            findViewById<CustomTextView>(R.id.tvError).setOnClickListener(::onRetryClick)
        } else {
            findViewById<MultilegRouteRecyclerView>(R.id.recyclerView).setItems(
                updatedMultiLegListItems, interModalData?.rideStatus, response.tripPrice, response.disclaimer
            )
            // The listener gets the response's own legs, not the wrapped items with header and
            // footer rows.
            resultListener?.onLegs(response.legs)
        }

        // Sent on every response, polls and empty responses included; with no legs, numOfLegs is 0
        // and both pickup values are null.
        routeViewModel.trackItineraryImpression(
            numOfLegs, pickupTransportTypes, proposalId, proposalUuid, requestId, source, pickupNumberInList, pickupType,
            interModalData, proposalType, actionType
        )
        if (isMultiProvidersProposal) {
            startProposalTimer()
        }
    }

    /**
     * Only reached from non-polling fetches. A blank exception message falls back to the generic
     * server error, and dismissing the dialog runs handleBack, which tears the view down and calls
     * back().
     */
    private fun onProposalError(it: Exception) {
        LOGGER.error("Failed to get multi leg response", it)
        val errorMessage =  if (TextUtils.isEmpty(it.message))
            context.getString(R.string.error_server)
        else
            it.message
        DialogUtils.showErrorMessage(activity, errorMessage
        ) { _: DialogInterface?, _: Int -> handleBack() }
    }

    /**
     * Accepting sends ACCEPT_PROPOSALS through finishWithAction, which stops timers and heartbeats
     * first.
     */
    private fun setupBookAction() {
        findViewById<CustomButton>(R.id.btnAction).setOnClickListener(::onAcceptProposalsClick)
        actionType = "book"
    }

    /**
     * Logs a buy-ticket event with its flag set to false, then closes with CLOSE_PROPOSALS.
     */
    private fun setupDismissAction(proposalUuid: String?, numOfLegs: Int, text: String?) {
        findViewById<CustomButton>(R.id.btnAction).setOnClickListener { _ ->
            EventTracker.getInstance(context).trackAnalyticsLog(
                PublicTransportBuyTicketAnalyticsLog(
                    false,
                    proposalUuid,
                    numOfLegs,
                    text
                )
            )
            finishWithAction("CLOSE_PROPOSALS")
        }
        actionType = "dismiss"
    }

    /**
     * A null call to action hides the action container. Non-empty button text goes on both buttons
     * and shows the container; empty text leaves it as showState left it. Type checks run in
     * order: BUY_TICKET, CANCEL_RIDE, a url or package, a multi_providers proposal, and otherwise
     * dismiss.
     */
    private fun setCallToAction(
        callToAction: CallToAction?,
        numOfLegs: Int,
        requestId: String?,
        proposalUuid: String?,
        rideId: Long?
    ) {
        if (callToAction == null) {
            setActionButtonVisible(false)
            return
        }

        if (!TextUtils.isEmpty(callToAction.buttonText)) {
            findViewById<CustomButton>(R.id.btnAction).text = callToAction.buttonText
            findViewById<CustomButton>(R.id.btnActionNoBackground).text = callToAction.buttonText
            setActionButtonVisible(true)
        }

        if (isBuyTicketAction(callToAction.type)) {
            findViewById<CustomButton>(R.id.btnAction).setOnClickListener { _ ->
                openWebTickets(
                    requestId,
                    proposalUuid
                )
            }
            actionType = "buy_ticket"
        } else if (isCancelRideAction(callToAction.type)) {
            // Cancelling needs a ride id, so without one the action container is hidden.
            if (rideId != null) {
                setCancelRideCallToAction(rideId)
            } else {
                setActionButtonVisible(false)
            }
        } else if (!TextUtils.isEmpty(callToAction.url) || !TextUtils.isEmpty(callToAction.packageName)) {
            findViewById<CustomButton>(R.id.btnAction).setOnClickListener { _ ->
                EventTracker.getInstance(context).trackAnalyticsLog(
                    PublicTransportBuyTicketAnalyticsLog(
                        true,
                        this.proposalUuid,
                        numOfLegs,
                        callToAction.buttonText
                    )
                )
                // Runs after the analytics event, on the same tap; opening the app or the url is
                // delegated entirely to EmailIntentUtils.
                EmailIntentUtils.openAppOrUrl(context, callToAction.packageName, callToAction.url)
            }
            actionType = "open_url"
        } else if (isMultiProvidersProposal) {
            setupBookAction()
        } else {
            setupDismissAction(this.proposalUuid, numOfLegs, callToAction.buttonText)
        }
    }

    /**
     * Asks the route view model for a web verification using the current locale string, showing
     * progress meanwhile. A response with a url opens WebTicketsActivity with the request id and
     * proposal id. A null response or blank url shows the generic error. Request errors show their
     * message, and the dialog has no callback, so the view stays open.
     */
    private fun openWebTickets(requestId: String?, proposalUuid: String?) {
        fun getLogger(): ViaLogger {
            return LOGGER
        }

        routeViewModel.requestWebVerification(
            LocaleUtils.getLocale(context).toString(),
            proposalUuid,
            fragmentActivity,
            getProgressObserver(),
            { response: WebVerificationResponse? ->
                setProgressVisible(false)
                if (response == null || TextUtils.isEmpty(response.url)) {
                    DialogUtils.showErrorDialog(activity, getLocalizedString(R.string.error_server))
                } else {
                    activity?.startActivityWithDefaultAnimation(
                        WebTicketsActivity.createIntent(
                            context,
                            response,
                            AccessFromScreenEnum.Booking,
                            requestId,
                            proposalId?.toString()
                        )
                    )
                }
            }
        ) { e: Exception ->
            getLogger().error("startWebTicketsActivity.onError$e")
            val errorMessage = if (TextUtils.isEmpty(e.message)) context.getString(R.string.error_server)
            else e.message
            DialogUtils.showErrorMessage(activity, errorMessage, null)
        }
    }

    /**
     * Sends the current delay as a long, or null when no delay is set; the response goes to
     * onHeartBeatResponse.
     */
    private fun requestHeartBeat() {
        routeViewModel.sendHeartBeat(heartBeatDelay?.toLong(), context, getHBResponseObserver())
    }

    /**
     * The first heartbeat is sent synchronously inside run(), and the flag is set only afterwards.
     */
    private fun startHeartBeat() {
        LOGGER.debug("startHeartBeat() heartbeatsRunning=$heartBeatsRunning")
        if (!heartBeatsRunning) {
            heartBeatRunnable.run()
            heartBeatsRunning = true
        }
    }

    /**
     * Acts only when a known ride status differs from the one the server reports. No current ride
     * means the ride finished, so the flow closes. A switch to BOARDED adopts the new inter-modal
     * data, shortens the delay to 10000 ms and restarts the loop. Any other status change is
     * ignored.
     */
    private fun onHeartBeatResponse(response: HeartBeatResponse) {
        val currentSTatus = interModalData?.rideStatus
        val newInterModalData = response.interModalData
        val currentRideStatus = response.currentRideDetails?.rideStatus
        if (currentSTatus != null && currentSTatus != currentRideStatus) {
            if (currentRideStatus == null) {
                LOGGER.info("Finished ride, close the activity")
                close()
            } else if (currentRideStatus == RideStatus.BOARDED) {
                LOGGER.info("Boarded the ride, update legs")
                // If the response carries no inter-modal data, the field becomes null, and later
                // heartbeats take no action here because the status check needs a non-null current
                // status.
                newInterModalData?.rideStatus = currentRideStatus
                interModalData = newInterModalData
                heartBeatDelay = UPDATED_HEART_BEAT_DELAY_MILLIS
                restartHeartBeat()
            }
        }
    }

    /**
     * stopHeartBeat clears heartBeatsRunning, which lets startHeartBeat send a heartbeat at once
     * with the new delay instead of waiting out the old one.
     */
    private fun restartHeartBeat() {
        LOGGER.debug("restartHeartBeat()")
        stopHeartBeat()
        startHeartBeat()
    }

    /**
     * A null header leaves the views as they were. A time in the header wins over its plain text.
     */
    private fun setScheduledHeader(scheduledHeader: MultiLegHeader?) {
        scheduledHeader?.let {
            TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvScheduledTitle), it.label)
            if (it.time != null) {
                setTimeText(it.time!!, findViewById(R.id.tvScheduledTime))
            } else {
                TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvScheduledTime), it.text)
            }
        }
    }

    private fun setETAHeader(etadHeader: MultiLegHeader?) {
        etadHeader?.let {
            TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvEtaTitle), it.label)
            if (it.time != null) {
                setTimeText(it.time!!, findViewById(R.id.tvArrivalEtaTime))
            } else {
                TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvArrivalEtaTime), it.text)
            }
        }
    }

    /**
     * Writes to the same title and time views as the scheduled header, so whichever runs last in a
     * response decides what is shown.
     */
    private fun setMainHeaderFromHB(interModalData: InterModalData) {
        interModalData.legHeaders?.let {
            it.main?.let { mainHeader ->
                TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvScheduledTitle), mainHeader.label)
                if (mainHeader.time != null) {
                    setTimeText(mainHeader.time!!, findViewById(R.id.tvScheduledTime))
                } else {
                    TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvScheduledTime), mainHeader.text)
                }
            }
        }
    }

    /**
     * Writes to the ETA title and time views, the same ones setETAHeader uses.
     */
    private fun setSecondaryHeaderFromHB(interModalData: InterModalData) {
        interModalData.legHeaders?.let {
            it.secondary?.let { secondaryHeader ->
                TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvEtaTitle), secondaryHeader.label)
                if (secondaryHeader.time != null) {
                    setTimeText(secondaryHeader.time!!, findViewById(R.id.tvArrivalEtaTime))
                } else {
                    TextDisplayUtils.setText(findViewById<CustomTextView>(R.id.tvArrivalEtaTime), secondaryHeader.text)
                }
            }
        }
    }

    /**
     * A missing time or timestamp hides the view. A valid time sets the text but does not change
     * visibility, so a view hidden by an earlier response stays GONE.
     */
    private fun setTimeText(timeAndZone: TimeAndZone?, textView: TextView) {
        if (timeAndZone == null) {
            textView.visibility = GONE
        } else if (timeAndZone.timestamp == null) {
            textView.visibility = GONE
        } else {
            textView.text = DateTimeUtils.formatTime(timeAndZone.timestamp!!, timeAndZone.timezone)
        }
    }

    private fun onBackClick(ignored: View) {
        handleBack()
    }

    /**
     * The same teardown as close and finishWithAction: timers, view-model state, heartbeat, then
     * the listener.
     */
    private fun handleBack() {
        cancelTimers()
        routeViewModel.resetState()
        stopHeartBeat()
        resultListener?.back()
    }

    private fun onAcceptProposalsClick(ignored: View) {
        finishWithAction("ACCEPT_PROPOSALS")
    }

    private fun onRetryClick(ignored: View?) {
        fetchProposal(false)
    }

    private val isMultiProvidersProposal: Boolean
        get() {
            return "multi_providers" == proposalType
        }

    /**
     * Tears down before notifying, so no timer callback or heartbeat fires after the listener acts
     * on the action.
     */
    private fun finishWithAction(actionType: String) {
        cancelTimers()
        routeViewModel.resetState()
        stopHeartBeat()
        resultListener?.onAction(actionType)
    }

    /**
     * Runs once per fetch cycle and only for a positive duration. Example: 120.0 s gives
     * secondsToExpiry 120000 (milliseconds). With timerRemainsSeconds 90 and 5000 ms elapsed since
     * startTimeMillis, remainingTime is 85000, so the countdown starts 35000 ms into its 120000 ms
     * span.
     */
    private fun startProposalTimer() {
        if (timerStarted) {
            return
        }
        val timerDuration = proposalTimerDuration
        if (timerDuration != null && timerDuration > 0.0) {
            timerStarted = true
            // roundToLong rounds to the nearest whole second before scaling, so 119.6 s becomes
            // 120000 ms.
            val secondsToExpiry = timerDuration.roundToLong() * 1000L
            if (timerRemainsSeconds == null) {
                timerRemainsSeconds = timerDuration.roundToLong()
            }
            val remainingTime = timerRemainsSeconds!! * 1000L - (System.currentTimeMillis() - startTimeMillis)
            LOGGER.debug("timerDuration: $proposalTimerDuration, secondsToExpiry: $secondsToExpiry, timerRemainsSeconds: $timerRemainsSeconds")
            startProposalCountdown(secondsToExpiry, secondsToExpiry - remainingTime, Observer {
                // cancelTimers clears isActive before cancelling the animator, and cancelling an
                // Animator also calls onAnimationEnd, so this check keeps the expiry dialog from
                // appearing during teardown.
                if (isActive) {
                    // Yes asks for new proposals (REQUEST_PROPOSALS_AGAIN); No returns with
                    // RESET_TO_DROPOFF; both tear down first.
                    DialogUtils.showYesNoDialog(
                        activity,
                        getLocalizedString(R.string.proposal_expired),
                        getLocalizedString(R.string.yes),
                        { dialog, which -> finishWithAction("REQUEST_PROPOSALS_AGAIN") },
                        getLocalizedString(R.string.no),
                        { dialog, which -> finishWithAction("RESET_TO_DROPOFF") },
                        false
                    )
                }
            })
        }
    }

    private fun setActionButtonVisible(visible: Boolean) {
        findViewById<RelativeLayout>(R.id.rlBtnAction).visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Reads the default display size in pixels from the activity's window manager.
     */
    private fun getScreenWidth(): Int {
        val display = (activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        return size.x
    }

    /**
     * The bar spans the screen width minus the side margin on each side and shrinks to zero over
     * secondsToExpiry milliseconds. Either path starts at the elapsed offset, and either path
     * calls the callback with true when time runs out.
     */
    private fun startProposalCountdown(secondsToExpiry: Long, currentTimeFraction: Long, callback: Observer<Boolean>) {
        LOGGER.debug("onProposalTimerStarted new: show progress currentTimeFraction: $currentTimeFraction")
        val screenWidth = getScreenWidth()
        val maxWidth = screenWidth - resources.getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2
        val n = -maxWidth
        // When isAnimationEnabled returns false, a countdown timer ticking every 1000 ms resizes
        // the bar instead of the animator.
        if (!NetworkUtils.isAnimationEnabled(context)) {
            countDownTimer = object : CountdownTimer(secondsToExpiry, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // The width is proportional to the time left: a 1000 px bar with 60000 of
                    // 120000 ms remaining becomes 500 px.
                    val remainingWidth = (maxWidth * (millisUntilFinished.toDouble() / secondsToExpiry)).toInt()
                    val layoutParams = findViewById<View>(R.id.proposalProgress).layoutParams
                    findViewById<FrameLayout>(R.id.flProposalProgressContainer).visibility = VISIBLE
                    layoutParams.width = remainingWidth
                    findViewById<View>(R.id.proposalProgress).layoutParams = layoutParams
                }

                override fun onFinish() {
                    callback.onChanged(true)
                }
            }
            countDownTimer?.adjustTime(currentTimeFraction)
            countDownTimer?.start()
        } else {
            // n is -maxWidth, so the animation runs from maxWidth down to 0 with linear timing.
            progressAnimator = ValueAnimator.ofInt(-n, 0)
            progressAnimator?.interpolator = LinearInterpolator()
            progressAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { valueAnimator ->
                val width = valueAnimator.animatedValue as Int
                val layoutParams = findViewById<View>(R.id.proposalProgress).layoutParams
                layoutParams.width = width
                findViewById<View>(R.id.proposalProgress).layoutParams = layoutParams
            })
            progressAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    callback.onChanged(true)
                }

                override fun onAnimationStart(animation: Animator) {
                    findViewById<FrameLayout>(R.id.flProposalProgressContainer).visibility = VISIBLE
                }
            })
            progressAnimator?.duration = secondsToExpiry
            // Seeking to the elapsed time makes the bar start partly shrunk: 35000 of 120000 ms on
            // a 1000 px bar starts at about 708 px.
            progressAnimator?.currentPlayTime = currentTimeFraction
            progressAnimator?.start()
        }
    }

    private fun isBuyTicketAction(type: String?): Boolean {
        return type == "BUY_TICKET"
    }

    private fun isCancelRideAction(type: String?): Boolean {
        return type == "CANCEL_RIDE"
    }

    /**
     * Cancel uses the no-background button and hides the regular one. A tap logs the cancel event
     * and its impression, then asks for confirmation.
     */
    private fun setCancelRideCallToAction(rideId: Long) {
        findViewById<CustomButton>(R.id.btnActionNoBackground).visibility = VISIBLE
        findViewById<CustomButton>(R.id.btnAction).visibility = GONE
        findViewById<CustomButton>(R.id.btnActionNoBackground).setOnClickListener { _ ->
            trackCancelRideAnalytics(rideId)
            trackCancelImpression(rideId, null, "single_ride")
            showCancelRideDialog(rideId)
        }
        actionType = "cancel_ride"
    }

    private fun trackCancelRideAnalytics(rideId: Long) {
        EventTracker.getInstance(context).trackAnalyticsLog(
            CancelPrescheduledRideAnalyticsLog(
                "trip_details",
                source,
                proposalId,
                proposalUuid,
                rideId
            )
        )
    }

    private fun trackCancelImpression(rideId: Long, leg: Long?, cancelType: String?) {
        EventTracker.getInstance(context).trackAnalyticsLog(
            CancelPrescheduledRideImpressionAnalyticsLog(
                "trip_details",
                source,
                proposalId,
                proposalUuid,
                rideId,
                leg,
                cancelType
            )
        )
    }

    /**
     * Only the yes branch logs the confirmation and sends the cancellation; no just logs.
     */
    private fun showCancelRideDialog(rideId: Long) {
        DialogUtils.showYesNoDialog(
            activity,
            getLocalizedString(R.string.cancel_ride_dialog_title),
            getLocalizedString(R.string.yes),
            { dialog, which ->
                LOGGER.debug("onRideCancelClick: cancel single event: yes click: ride id = $rideId")
                trackCancelRideConfirmation(rideId)
                cancelRide(rideId)
            },
            getLocalizedString(R.string.no),
            { dialog, which -> LOGGER.debug("onRideCancelClick: cancel single event: no click: ride id = $rideId") },
            false
        )
    }

    private fun trackCancelRideConfirmation(rideId: Long) {
        EventTracker.getInstance(context).trackAnalyticsLog(
            CancelPrescheduledRideConfirmationAnalyticsLog(
                "trip_details",
                source,
                proposalId,
                proposalUuid,
                rideId,
                null,
                "single_ride"
            )
        )
    }

    /**
     * On success the whole flow closes through close(); failures go to the cancel-ride error
     * observer.
     */
    private fun cancelRide(rideId: Long) {
        routeViewModel.cancelSeries(
            rideId,
            fragmentActivity,
            getProgressObserver(),
            { response ->
                LOGGER.debug("cancelRide response: $response , close the activity")
                close()
            },
            getCancelRideErrorObserver()
        )
    }

    /**
     * Reads from the application's localized resources rather than this view's context resources.
     */
    fun getLocalizedString(stringResId: Int): String {
        return ViaRiderApplication.getInstance().localizedResources.getString(stringResId)
    }

    /**
     * isActive is cleared before the animator is cancelled, so the onAnimationEnd that cancel
     * triggers finds it false. Resetting timerStarted lets a later fetch start a new countdown.
     */
    private fun cancelTimers() {
        isActive = false
        timerStarted = false
        progressAnimator?.cancel()
        countDownTimer?.cancel()
    }

    private fun close() {
        cancelTimers()
        routeViewModel.resetState()
        stopHeartBeat()
        resultListener?.close()
    }

    /**
     * A PrescheduledRideStatusError shows its own message, and nothing at all when that message is
     * blank. Other errors show their message, or the generic server error when it is blank.
     */
    private fun getCancelRideErrorObserver(): Observer<Exception> {
        return Observer { error ->
            LOGGER.debug("Failed to cancelRide $error")
            when (error) {
                is PrescheduledRideStatusError -> {
                    val errorMessage = error.message
                    if (!errorMessage.isNullOrEmpty()) {
                        DialogUtils.showErrorMessage(activity, errorMessage) { dialog, which ->
                            LOGGER.debug("Exception in cancel ride: $errorMessage")
                        }
                    }
                }
                else -> {
                    val errorMessage = if (TextUtils.isEmpty(error.message)) {
                        context.getString(R.string.error_server)
                    } else {
                        error.message
                    }
                    DialogUtils.showErrorDialog(activity, errorMessage)
                }
            }
        }
    }
}
