/*
 * Shows the public transport timetable for the origin or destination point of interest held in the
 * current idle state, and reports the rider's choices. setupPoi reads the POI from the
 * IdleViewModel state, wires the line selection view's listeners and starts a foreground load. A
 * successful load updates the view, logs analytics and starts auto-refresh. Background refresh
 * requests, observed through bindActivity, only re-prepare the items. Taps on departures, the time
 * picker and line details stop auto-refresh before handing off to the IdleViewModel or the line
 * listener. Errors show a dialog and then dismiss the POI selection through the state machine.
 */
package via.rider.components.pubtrans

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.model.LatLng
import maacom.saptco.R
import via.rider.analytics.EventTracker
import via.rider.analytics.logs.trip.publictransport.PoiDetailsImpressionAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PoiViewType
import via.rider.analytics.logs.trip.publictransport.PublicTransportManualSelectTimeAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportSelectDepartureTimeAnalyticsLog
import via.rider.analytics.logs.trip.publictransport.PublicTransportTimetableUpdateScheduleAnalyticsLog
import via.rider.components.pubtrans.interfaces.Timestamped
import via.rider.components.pubtrans.recycler.PublicTransportTimetableAdapter
import via.rider.databinding.PublicTransportTimetableBinding
import via.rider.features.accessible_poi.viewmodel.StationAccessibilityViewModel
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.frontend.response.PublicTransportTimetableResponse
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetCallback
import via.rider.repository.entities.PoiEntity
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.map.ClickDismissPoiSelectionAnimationFinishedEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface
import via.rider.uimodel.PublicTransportTimetableData
import via.rider.util.DialogUtils
import via.rider.util.PoiUtils
import via.rider.viewmodel.IdleViewModel
import via.smvvm.BaseViewModelView
import via.statemachine.Event

class PublicTransportTimetableView(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : BaseViewModelView<PublicTransportTimetableBinding, IdleViewModel>(
  context, attrs, defStyleAttr
), BottomSheetCallback
{

  companion object {
    private val LOG = ViaLogger.getLogger(PublicTransportTimetableView::class.java)
  }

  // Set only by bindActivity and used as the owner of the error dialog, so it stays null until
  // bindActivity has run.
  var activity: Activity? = null
    private set

  // Taken from the state payload in setupPoi; while it is null, loadTimetable does nothing.
  private var poiEntity: PoiEntity? = null

  private var poiId: String? = null

  // True in the set-origin flow, otherwise decided by PoiUtils.isOriginPoi; it is sent in every
  // request and passed to the line selection view.
  private var isOriginPoi = false

  private var latLng: LatLng? = null

  // Given the same location as latLng in setupPoi, and nothing in this class changes either one
  // afterwards.
  private var lastLatLng: LatLng? = null

  // Taken from the most recent response, foreground or background, and attached to every analytics
  // log.
  private var uuid: String? = null

  // Holds the timestamp that was current before the rider's last pick, and stays null until the
  // first pick. trackScheduleUpdate uses this to choose between a schedule update log and an
  // impression log.
  private var selectedDepartureTime: Long? = null

  // The moment the timetable is requested for; setupPoi resets it to the current time on each
  // call.
  private var selectedTimestamp: Long = 0

  private var timetableViewModel: PublicTransportTimetableViewModel

  private val poiViewModel: StationAccessibilityViewModel

  private var isSetOriginFlow = false

  // Looked up with findViewById on every access rather than cached.
  private val timetableView: PublicTransportLineSelectionView get() = findViewById(R.id.timetableView)

  private var lineDetailsClickListener: PublicTransportTimetableAdapter.LineSelectListener? =
      null

  // The activity must be a LifecycleOwner or the cast throws; the observer lives as long as the
  // activity's lifecycle.
  fun bindActivity(activity: Activity) {
    this.activity = activity
    val fetchObserver = Observer { request: Boolean? -> onFetchRequested(request) }
    this.timetableViewModel
        .progressLiveData
        .observe(activity as LifecycleOwner, fetchObserver)
  }

  // Only an explicit true starts a fetch. The request is rebuilt from the current fields, so it
  // uses the latest picked time. Its response goes to onTimetableResponse, which neither logs
  // analytics nor restarts auto-refresh.
  private fun onFetchRequested(request: Boolean?) {
    if (request == true) {
      // Background refresh: progress is ignored and errors are only logged
      timetableViewModel.fetchTimetable(
          context as LifecycleOwner,
          buildRequestModel(),
          Observer<Boolean?> { },
          Observer<PublicTransportTimetableResponse?> { response -> onTimetableResponse(response) },
          Observer<Exception?> { error -> logFetchError(error) }
      )
      timetableViewModel.resetRefreshRequest()
    }
  }

  // Each access of these getters creates a new Observer instance, so every loadTimetable call
  // registers fresh observers.
  private val errorObserver: Observer<Exception?>
      get() =
        Observer { error: Exception? -> showError(error) }

  private val responseObserver: Observer<PublicTransportTimetableResponse?>
      get() =
        Observer { response: PublicTransportTimetableResponse? ->
          onTimetableLoaded(response)
        }

  private val progressObserver: Observer<Boolean?>
      get() =
        Observer { status: Boolean? -> ignoreLoadingState(status) }

  private fun ignoreLoadingState(status: Boolean?) {
    // Loading state is not shown
  }

  // The current state must be an IdleState or the cast throws; a SetOriginState makes the origin
  // POI the subject, and any other state uses the destination POI.
  fun setupPoi() {
    val payload = (viewModel.getCurrentState() as IdleState).payload
    val isSetOrigin = viewModel.getCurrentState() is SetOriginState
    selectedTimestamp = System.currentTimeMillis()

    if (isSetOrigin) {
      this.poiEntity = payload.originPoiEntity
      isOriginPoi = true
      isSetOriginFlow = true
    }
    else {
      this.poiEntity = payload.destinationPoiEntity
      isOriginPoi = PoiUtils.isOriginPoi(this.poiEntity)
      isSetOriginFlow = false
    }

    // With no POI, the selection is dismissed before any listener is wired or any load is started.
    if (this.poiEntity == null) {
      LOG.error("PoiEntity is null, finishing PublicTransportTimetableView")
      dismissPoiSelection()
      return
    }

    this.poiEntity?.let {
      poiId = it.poiId
      latLng = it.latLng
      lastLatLng = it.latLng

      timetableView.setTitle(it.description)
      poiViewModel.updateStatus(it)

      timetableView.accessibilityMoreInfoImg.setOnClickListener { view: View ->
        view.openAccessibilityUrl()
      }
    }

    // Connects the view's date-time picker to selectedTimestamp, so every read and every pick goes
    // through this object.
    timetableView.setDateTimeListener(object : Timestamped {
      override fun getTimestamp(): Long = selectedTimestamp
      override fun setTimestamp(timestamp: Long) {
        // Remember the previous timestamp so the schedule update can be reported
        selectedDepartureTime = selectedTimestamp
        selectedTimestamp = timestamp
        // For example, picking 10:00 while 09:30 is shown sets selectedDepartureTime to 09:30,
        // then reloads for 10:00, and the success log becomes a schedule update.
        loadTimetable()
      }

    })

    // The three lambdas handle, in order, a departure tap, the more-info view and a line details
    // tap.
    timetableView.setLineListeners(
        { item: PublicTransportTimetableItem, pos: Int ->
      item.onDepartureClicked(pos)
    },
        { view: View ->
      view.onMoreInfoClicked()
    },
        { item: PublicTransportTimetableItem ->
      item.onLineDetailsClicked()
    })

    this.loadTimetable()
  }

  // Uses the outer view's context because this extension's receiver is the clicked view.
  private fun View.openAccessibilityUrl() {
    this@PublicTransportTimetableView.context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(poiEntity?.accessibilityURL))
    )
  }

  private fun PublicTransportTimetableItem.onDepartureClicked(pos: Int) {
    trackDepartureSelected(this, pos)
  }

  private fun View.onMoreInfoClicked() {
    trackManualSelectTime(this)
  }

  private fun PublicTransportTimetableItem.onLineDetailsClicked() {
    this@PublicTransportTimetableView.openLineDetails(this)
  }

  // A foreground load: unlike a background refresh, it sets the time title and shows the loading
  // state, then routes the result to onTimetableLoaded or showError.
  private fun loadTimetable() {
    if (poiEntity != null) {
      timetableView.setTimestampTitle(selectedTimestamp, true)
      this.timetableView.showLoading()
      timetableViewModel.fetchTimetable(
          context as LifecycleOwner,
          buildRequestModel(), progressObserver, responseObserver, errorObserver
      )
    }
  }

  // Takes a snapshot of the current fields; the walking time is null when no POI is set.
  private fun buildRequestModel(): PublicTransportTimetableData {
    return PublicTransportTimetableData(
        poiId,
        latLng,
        lastLatLng,
        selectedTimestamp,
        poiEntity?.walkingTimeToWlp,
        this.isOriginPoi
    )
  }

  // Auto-refresh stops before the hand-off even when no listener is set, in which case only an
  // error is logged.
  private fun openLineDetails(item: PublicTransportTimetableItem) {
    timetableViewModel.stopAutoRefresh()
    lineDetailsClickListener?.onLineSelected(item)
        ?: LOG.error("openLineDetailsClickListener cannot be null")
  }

  private fun dismissPoiSelection() {
    timetableViewModel.stopAutoRefresh()
    StateMachineHolder.getInstance()
        .dispatch(
            Event
                .Builder(ClickDismissPoiSelectionAnimationFinishedEvent::class.java)
        )
  }

  // A null item, as used for the manual time choice, passes null for both the start and end
  // timestamps.
  private fun requestTimetableFor(item: PublicTransportTimetableItem?) {
    timetableViewModel.stopAutoRefresh()

    viewModel
        .onPublicTransportTimetableSelected(
            item?.fromTimestampInMillis,
            item?.toTimestampInMillis,
            poiEntity
        )
  }

  private fun showError(error: Exception?) {
    // A null or empty error message falls back to the generic server error string.
    val message = if (TextUtils.isEmpty(error?.message)) context.getString(R.string.error_server) else error?.message
    DialogUtils.showErrorDialog(activity, message)
    { _: DialogInterface?, _: Int -> this.onErrorRetry(message) }
  }

  // Runs when the dialog's button is tapped: it logs a failed update with the shown message and
  // dismisses the POI selection, without fetching again.
  private fun onErrorRetry(message: String?) {
    trackScheduleUpdate(success = false, message = message)
    dismissPoiSelection()
  }

  // The event is logged with the item's start time, footer and list position before the time
  // window is handed to the IdleViewModel.
  private fun trackDepartureSelected(item: PublicTransportTimetableItem, pos: Int) {
    (EventTracker.getInstance(context))
        .trackAnalyticsLog(
            PublicTransportSelectDepartureTimeAnalyticsLog(
              poiEntity, selectedTimestamp, isSetOriginFlow,
                uuid, "/public_transit/timetable/get",
                "station_details",
                item.fromTimestampInMillis, item.footer, pos
            )
        )
    requestTimetableFor(item)
  }

  // Logs the manual time choice, then asks the IdleViewModel to continue with no departure window.
  private fun trackManualSelectTime(view: View) {
    (EventTracker.getInstance(context))
            .trackAnalyticsLog(
                PublicTransportManualSelectTimeAnalyticsLog(
                    poiEntity, selectedTimestamp,
                    isSetOriginFlow, uuid,
                    "/public_transit/timetable/get",
                    "station_details"
                )
            )
    requestTimetableFor(null)
  }

  private fun trackScheduleUpdate(
    response: PublicTransportTimetableResponse? = null,
    success: Boolean,
    message: String? = null
  ) {
    // A schedule update is logged only after a pick that changed the time. With no pick yet
    // (null), or a pick equal to the current time, an impression is logged instead, for example on
    // the first load after setupPoi.
    if (selectedDepartureTime != null && selectedDepartureTime != selectedTimestamp) {
      (EventTracker.getInstance(context))
        .trackAnalyticsLog(
          PublicTransportTimetableUpdateScheduleAnalyticsLog
          (
            response, poiEntity, success, message,
            isSetOriginFlow, uuid, selectedDepartureTime, selectedTimestamp
          )
        )
    }
    else {
      (EventTracker.getInstance(context))
        .trackAnalyticsLog(
          PoiDetailsImpressionAnalyticsLog
          (
            response, poiEntity, selectedTimestamp, success,
            message, isSetOriginFlow, uuid, PoiViewType.Routing
          )
        )
    }
  }

  // The uuid is stored before tracking so the success log carries this response's uuid;
  // auto-refresh starts after every successful foreground load.
  private fun onTimetableLoaded(response: PublicTransportTimetableResponse?) {
    uuid = response?.uuid
    timetableView.setTimetable(response, selectedTimestamp, isOriginPoi, isSetOriginFlow)
    trackScheduleUpdate(response, true)
    timetableViewModel.startAutoRefresh()
  }

  // Only re-prepares the list items for a background refresh, leaving the title, loading state and
  // analytics untouched.
  private fun onTimetableResponse(response: PublicTransportTimetableResponse?) {
    uuid = response?.uuid
    timetableView.prepareItems(response, selectedTimestamp, isOriginPoi)
  }

  private fun logFetchError(e: Exception?) {
    LOG.debug("Failed to get PublicTransportTimetableRequest response: $e")
  }

  fun setOpenLineDetailsClickListener(
    openLineDetailsClickListener: PublicTransportTimetableAdapter.LineSelectListener
  ) {
    lineDetailsClickListener = openLineDetailsClickListener
  }

  override fun onViewModelChanged(output: IdleViewModel?) {
    super.onViewModelChanged(output)

    // Stop refreshing once the timetable state is left
    if (output?.getCurrentState() !is IdlePublicTransportationTimetableInterface) {
      timetableViewModel.stopAutoRefresh()
    }
  }

  // Binds the station accessibility view model to the layout rather than the supplied
  // IdleViewModel data.
  override fun bindViewModel(data: MutableLiveData<IdleViewModel>)
      = binding.setViewModel(poiViewModel)

  override fun getLayoutResourceId()
      = R.layout.public_transportation_timetable_view

  // Both view models are scoped to the hosting FragmentActivity, so views in the same activity
  // share them, and the context must be a FragmentActivity or construction throws.
  init {
    this.timetableViewModel =
        ViewModelProvider(getContext() as FragmentActivity)
            .get(PublicTransportTimetableViewModel::class.java)
    this.poiViewModel =
        ViewModelProvider(context as FragmentActivity)
            .get(StationAccessibilityViewModel::class.java)
  }
}
