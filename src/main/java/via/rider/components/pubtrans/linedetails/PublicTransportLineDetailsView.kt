/*
 * Shows a public transport line's stops and schedule in a bottom sheet for one chosen timetable
 * departure. setTimetableItem reads the origin or destination POI from the current idle state,
 * wires the selector's time and row listeners, then loadLineDetails asks the shared
 * PublicTransportLineDetailsViewModel for line info. onResponseLoaded saves each response, shows
 * it, sends the route to the map and logs analytics. A second path through attachActivity watches
 * loadingState and refetches only to fill stops. The fields selectedTimestamp, scheduledTimestamp,
 * poiEntity, isOrigin and responseUuid are shared by loading and analytics, so setTimetableItem
 * must run before requests carry a line id.
 */
package via.rider.components.pubtrans.linedetails

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import maacom.saptco.R
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.trip.publictransport.PublicTransportLineDetailsImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportLineDetailsUpdateScheduleAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportManualSelectTimeAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportSelectDepartureTimeAnalyticsLog
import via.rider.components.pubtrans.interfaces.Timestamped
import via.rider.components.pubtrans.linedetails.list.LineDetailsAdapter
import via.rider.components.pubtrans.utils.TransportBadgeUtils
import via.rider.databinding.PublicTransportLineDetailsViewBinding
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.GetLineInfoResponse
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetCallback
import via.rider.interfaces.BottomSheetHelper
import via.rider.repository.entities.PoiEntity
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.map.ClickCloseLineDetailsEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface
import via.rider.statemachine.viewaction.LineInfoViewAction
import via.rider.uimodel.PublicTransportLineDetailsData
import via.rider.util.DialogUtils
import via.rider.util.PoiUtils
import via.rider.viewmodel.IdleViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.ViewAction
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionsUtils
import via.statemachine.Event

class PublicTransportLineDetailsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseViewModelView<PublicTransportLineDetailsViewBinding, IdleViewModel>(context, attrs, defStyle),
    BottomSheetCallback {

    private var timetableItem: PublicTransportTimetableItem? = null
    private var activity: Activity? = null
    private var poiEntity: PoiEntity? = null
    /**
     * The origin POI is taken as valid without a check. The destination POI goes through
     * PoiUtils.isValid, and this flag decides what a row tap does.
     */
    private var isPoiValid = false
    private var isOrigin = false
    /**
     * Milliseconds. It is set from the item's seconds value times 1000 and divided back by 1000
     * when a request is built.
     */
    private var selectedTimestamp: Long = 0
    /**
     * The selected time from just before the user picked a new one in the selector. It stays null
     * until then, and trackImpression uses it to choose which log to send.
     */
    private var scheduledTimestamp: Long? = null
    /**
     * The uuid of the last loaded response, attached to every analytics log; a null response
     * clears it.
     */
    private var responseUuid: String? = null
    private lateinit var lineDetailsViewModel: PublicTransportLineDetailsViewModel
    override fun getLayoutResourceId(): Int = R.layout.public_transportation_line_details_view

    override fun bindViewModel(data: MutableLiveData<IdleViewModel>) {
        binding.setViewModel(data)
    }

    /**
     * The view model is scoped to the hosting FragmentActivity, so views in that activity share
     * one instance. Any other context makes the cast throw.
     */
    init {
        lineDetailsViewModel = ViewModelProvider(context as FragmentActivity).get(
            PublicTransportLineDetailsViewModel::class.java
        )
    }

    /**
     * A null activity is ignored. The stored activity anchors error dialogs. Each call registers
     * another loadingState observer bound to the activity's lifecycle.
     */
    fun attachActivity(activity: Activity?) {
        if (activity != null) {
            this.activity = activity
            lineDetailsViewModel.loadingState.observe(activity as LifecycleOwner) { loading: Boolean? ->
                loading?.let {
                    onLoadingChanged(it)
                }
            }
        }
    }

    /**
     * Only a true value triggers a fetch. Its response callback fills stops without logging an
     * impression or drawing the map route. resetLoadingState runs right after the request is
     * issued.
     */
    private fun onLoadingChanged(loading: Boolean) {
        if (loading) {
            lineDetailsViewModel.fetchLineDetails(
                context as LifecycleOwner,
                createLineDetailsRequest(),
                { progress: Boolean? -> ignoreProgressUpdate(progress) },
                { response: GetLineInfoResponse? -> onLineInfoLoaded(response) }
            ) { e: Exception? -> logLoadError(e) }
            lineDetailsViewModel.resetLoadingState()
        }
    }

    /**
     * Saves the response and refreshes the stop list at the current selected time. It skips the
     * header, map action and analytics that onResponseLoaded performs.
     */
    private fun onLineInfoLoaded(response: GetLineInfoResponse?) {
        setResponse(response)
        val view =
            findViewById<PublicTransportLineDetailsSelectionView>(R.id.ptlds_selection)
        view.populateStops(response, selectedTimestamp)
    }

    private fun logLoadError(e: Exception?) {
        LOGGER.debug("Failed to get GetLineLineRequest response: $e")
    }

    private fun ignoreProgressUpdate(isLoading: Boolean?) {
        // Progress is not shown by this view.
    }

    override fun onStateChanged2(view: View, newState: Int) {
        BottomSheetHelper.onStateChanged(this, view, newState)
    }

    override fun onSlide2(view: View, slideOffset: Float) {
        BottomSheetHelper.onSlide(this, view, slideOffset)
    }

    /**
     * A null view model also counts as leaving the line details state, because null is not an
     * instance of the interface. The shared view model is then told the panel is closed.
     */
    override fun bindViewModel(idleViewModel: IdleViewModel?) {
        super.bindViewModel(idleViewModel)
        val currentState = idleViewModel?.getCurrentState()
        if (currentState !is IdlePublicTransportationLineDetailsInterface) {
            lineDetailsViewModel.onLineDetailsClosed()
        }
    }

    override fun getDimensions(): List<DimensionSpec>? = DimensionsUtils.getDimensions(this)

    override fun getStateToPerformCloseAction(): Int = BottomSheetHelper.getStateToPerformCloseAction(this)

    fun setTimetableItem(publicTransportTimetableItem: PublicTransportTimetableItem) {
        // The current state must be an IdleState, or the cast throws. Its payload supplies both
        // the origin and destination POIs.
        val idleState = (viewModel.getCurrentState() as IdleState)
        val idleStatePayload = idleState.getPayload()
        val isOrigin: Boolean = viewModel.getCurrentState() is SetOriginState
        timetableItem = publicTransportTimetableItem
        // For example, a fromTimestamp of 1700000000 becomes 1700000000000 ms.
        selectedTimestamp = publicTransportTimetableItem.fromTimestamp * 1000L
        if (isOrigin) {
            poiEntity = idleStatePayload.originPoiEntity
            isPoiValid = true
            this.isOrigin = true
        } else {
            poiEntity = idleStatePayload.destinationPoiEntity
            isPoiValid = PoiUtils.isValid(poiEntity)
            this.isOrigin = false
        }

        // Without a POI, nothing can be loaded, so the panel is closed through the state machine.
        // Listener wiring and loading are skipped.
        if(poiEntity === null) {
            LOGGER.error("PoiEntity is null, finishing PublicTransportTimetableView")
            closeLineDetails()
            return
        }

        poiEntity!!.poiId
        poiEntity!!.latLng
        poiEntity!!.latLng

        val uiView =
            findViewById<PublicTransportLineDetailsSelectionView>(R.id.ptlds_selection)
        uiView.setHeader(publicTransportTimetableItem)
        // The old selected time is moved into scheduledTimestamp before being overwritten, so the
        // next impression can report both the old and new times.
        findViewById<PublicTransportLineDetailsSelectionView>(R.id.ptlds_selection).setDateTimeListener(
            object : Timestamped {
                override fun setTimestamp(timestamp: Long) {
                    scheduledTimestamp = selectedTimestamp
                    selectedTimestamp = timestamp
                    loadLineDetails()
                }

                override fun getTimestamp(): Long = selectedTimestamp
            })
        findViewById<PublicTransportLineDetailsSelectionView>(R.id.ptlds_selection).setItemClickListener(
            object : LineDetailsAdapter.OnItemClickListener {
                override fun onItemClick(id: Int) {
                    // With a valid POI, the tapped departure itself is used. Without one, a tap on
                    // a row is tracked as a manual time selection and the range is reloaded
                    // without a departure window.
                    if (isPoiValid) {
                        onDepartureSelected(publicTransportTimetableItem, id)
                    } else {
                        trackManualSelection()
                    }
                }
            })
        // The first fetch uses the departure time taken from the item above.
        loadLineDetails()
    }

    /**
     * Logs the tap and then hands back to the timetable with a null item, so both range bounds
     * passed on are null.
     */
    private fun trackManualSelection() {
        EventTracker.getInstance(context).trackAnalyticsLog(
            PublicTransportManualSelectTimeAnalyticsLog(
                poiEntity,
                selectedTimestamp,
                isOrigin,
                responseUuid,
                "/trip/line/get",
                "line_details"
            )
        )
        loadTimeRange(null)
    }

    /**
     * position is the id of the tapped row. The log also carries the departure's start time and
     * footer, and then the item's own from/to window is handed to the idle view model.
     */
    private fun onDepartureSelected(
        timetableItem: PublicTransportTimetableItem,
        position: Int
    ) {
        EventTracker.getInstance(context).trackAnalyticsLog(
            PublicTransportSelectDepartureTimeAnalyticsLog(
                poiEntity,
                selectedTimestamp,
                isOrigin,
                responseUuid,
                "/trip/line/get",
                "line_details",
                timetableItem.fromTimestampInMillis,
                timetableItem.footer,
                position
            )
        )
        loadTimeRange(timetableItem)
    }

    private fun trackImpression(
        response: GetLineInfoResponse?,
        success: Boolean,
        error: String?
    ) {
        // A local copy lets the nullable var be smart cast. For example, 1000 stored against a
        // current 2000 logs an update-schedule event, while equal values or null log a plain
        // impression.
        val scheduledTimestamp = scheduledTimestamp
        // Logs an update-schedule event only when a time was changed through the selector and
        // differs from the current one. Otherwise a plain impression is logged with the given
        // success flag and error.
        if (scheduledTimestamp != null && scheduledTimestamp != selectedTimestamp) {
            EventTracker.getInstance(context).trackAnalyticsLog(
                PublicTransportLineDetailsUpdateScheduleAnalyticsLog(
                    response,
                    timetableItem,
                    poiEntity,
                    success,
                    error,
                    isOrigin,
                    responseUuid,
                    this.scheduledTimestamp,
                    selectedTimestamp
                )
            )
        } else {
            EventTracker.getInstance(context).trackAnalyticsLog(
                PublicTransportLineDetailsImpressionAnalyticsLog(
                    response,
                    timetableItem,
                    poiEntity,
                    selectedTimestamp,
                    success,
                    error,
                    isOrigin,
                    responseUuid,
                )
            )
        }
    }

    /**
     * Does nothing when there is no POI. Otherwise it sets the title to the selected time, shows
     * loading and starts the fetch with the observers below.
     */
    private fun loadLineDetails() {
        if (poiEntity != null) {
            findViewById<PublicTransportLineDetailsSelectionView>(R.id.ptlds_selection).setTimestampTitle(
                selectedTimestamp,
                false
            )
            findViewById<PublicTransportLineDetailsSelectionView>(R.id.ptlds_selection).showLoading()
            lineDetailsViewModel.fetchLineDetails(
                context as LifecycleOwner,
                createLineDetailsRequest(),
                progressObserver,
                responseObserver,
                errorObserver
            )
        }
    }

    /**
     * Each getter returns a new Observer instance every time it is read.
     */
    private val errorObserver: Observer<Exception?>
        get() = Observer { exception -> showError(exception) }
    private val responseObserver: Observer<GetLineInfoResponse?>
        get() = Observer<GetLineInfoResponse?> { response -> onResponseLoaded(response) }

    private fun setResponse(
        response: GetLineInfoResponse?
    ) {
        responseUuid = response?.uuid
        // The response is saved even when null, and any previous uuid is replaced.
        RepositoriesContainer.getInstance().getGetLineInfoResponseRepository().save(
            response
        )
    }

    private val progressObserver: Observer<Boolean?>
        get() = Observer { progress -> ignoreProgressUpdate(progress) }

    /**
     * Integer division turns milliseconds back into seconds, so 1700000000999 becomes 1700000000.
     * If no item has been set, the line id and stop sequence are null.
     */
    private fun createLineDetailsRequest(): PublicTransportLineDetailsData {
        return PublicTransportLineDetailsData(
            timetableItem?.lineId,
            selectedTimestamp / 1000,
            timetableItem?.stopSequenceInLine,
        )
    }

    /**
     * The view model is notified before the close event is dispatched, so its state is cleared
     * before the state machine moves on.
     */
    private fun closeLineDetails() {
        lineDetailsViewModel.onLineDetailsClosed()
        StateMachineHolder.getInstance().dispatch(Event.Builder(ClickCloseLineDetailsEvent::class.java))
    }

    /**
     * The line details in the view model are closed first. The departure window and POI then go to
     * the idle view model, and a null item gives null bounds.
     */
    private fun loadTimeRange(timetableItem: PublicTransportTimetableItem?) {
        lineDetailsViewModel.onLineDetailsClosed()
        viewModel.onPublicTransportTimetableSelected(
            timetableItem?.fromTimestampInMillis,
            timetableItem?.toTimestampInMillis,
            poiEntity
        )
    }

    private fun showError(e: Exception?) {
        // A null exception or an empty message falls back to the generic server error string.
        val message = if (TextUtils.isEmpty(e?.message)) {
            context.getString(R.string.error_server)
        } else {
            e?.message
        }
        val logError = message
        // The dialog uses the activity from attachActivity. Confirming it logs a failed impression
        // with the shown message.
        DialogUtils.showErrorDialog(
            activity,
            message
        ) { dialog: DialogInterface?, which: Int -> onErrorDialogConfirmed(logError, dialog, which) }
    }

    private fun onErrorDialogConfirmed(
        logError: String?,
        dialog: DialogInterface?,
        which: Int
    ) {
        // The error is logged as a failed impression with no response before the panel closes.
        trackImpression(null, false, logError)
        closeLineDetails()
    }

    /**
     * The full success path saves the response and shows the line at the selected time for origin
     * or destination. It then sends the route with the line color to the map, logs a successful
     * impression and tells the view model the info is shown.
     */
    private fun onResponseLoaded(response: GetLineInfoResponse?) {
        setResponse(response)
        val view =
            findViewById<PublicTransportLineDetailsSelectionView>(R.id.ptlds_selection)
        view.showLineInfo(response, selectedTimestamp, isOrigin)
        val lineColor = TransportBadgeUtils.resolveLineColor(timetableItem, context)
        viewModel.sendViewAction(ViewAction("show_line_details_route_on_map", LineInfoViewAction(response, lineColor)))
        trackImpression(response, true, null)
        lineDetailsViewModel.onLineInfoShown()
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(PublicTransportLineDetailsView::class.java)
    }
}
