/*
 * A custom view hosts a MultiLegDetailsView for a multi-leg proposal and connects its callbacks to
 * the ProposalViewModel, the state machine, the multileg repository and two activity-scoped view
 * models. bindMultiLegData must be called with the hosting activity. It wires the details view,
 * its result listener and the zoom button, then pushes the data in and refreshes. The close, back
 * and action callbacks all reset the activity's live-ETA and route view models. A state that is
 * not a multileg proposal state clears the details view.
 */
package via.rider.activities.multileg

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.activities.BaseViaRiderActivity
import via.rider.components.MultiLegZoomButton
import via.rider.components.SafeClickListener
import via.rider.databinding.MultiLegDetailsBindingBase
import via.rider.frontend.entity.directions.MultiLeg
import via.rider.model.MultiLegZoomType
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent
import via.rider.statemachine.states.interfaces.IMultilegProposalState
import via.rider.statemachine.viewaction.RouteViewAction
import via.rider.viewmodel.ProposalViewModel
import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.ViewAction
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionsUtils
import via.statemachine.Event

class MultiLegView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
)
    : BaseViewModelView<MultiLegDetailsBindingBase, ProposalViewModel>(context, attrs, defStyleAttr) {

    val activity: Activity? = null

    override fun bindViewModel(data: MutableLiveData<ProposalViewModel>) {
        this.binding.setViewModelLiveData(data)
    }

    override fun getDimensions(): List<DimensionSpec>? {
        return DimensionsUtils.getDimensions(this)
    }

    fun bindMultiLegData(
            multiLegData: MultiLegData,
            riderActivity: BaseViaRiderActivity,
            multiLegZoomButton: MultiLegZoomButton
    ) {
        // The view models used below come from ViewModelProvider with riderActivity, so they are
        // the activity-scoped instances shared with other views of that activity.
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetails).setActivity(riderActivity, false)

        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetails).setResultListener(object : MultiLegDetailsView.ResultListener {
            override fun close() {
                // Close calls onMultiLegAction with no key, unlike onAction below, which passes
                // its key through.
                viewModel.onMultiLegAction()

                resetViewModels(riderActivity)
            }

            override fun back() {
                // Back goes to the shared state machine as a ClickActivityBackButtonEvent rather
                // than through the view model.
                StateMachineHolder.getInstance().dispatch(Event.Builder(ClickActivityBackButtonEvent::class.java))
                resetViewModels(riderActivity)
            }

            override fun onLegs(legs: List<MultiLeg>?) {
                // Legs with a null or empty polyline are dropped before flattening, so the !!
                // below only sees non-null lists; legs with 3, no and 2 points yield 5 points in
                // leg order.
                val validLegs = legs.orEmpty().filter { !it.polyline.isNullOrEmpty() }
                val polylinePoints = validLegs.flatMap { it.polyline!! }

                val multilegPolylineData = MultilegPolylineData(polylinePoints)
                val repository = RepositoriesContainer.getInstance()
                repository.multilegProposalResponseRepository.setPolyline(multilegPolylineData)

                // The RouteViewAction flag is true only when the route view model is not polling
                // at the moment of sending. Polling is paused right after, so this order matters:
                // pausing first would always make the flag true.
                viewModel.sendViewAction(ViewAction(
                        "show_multi_leg_route_on_map",
                        RouteViewAction(legs, polylinePoints, !ViewModelProvider(riderActivity)[MultilegRouteViewModel::class.java].isPollingActive())
                ))

                ViewModelProvider(riderActivity)[MultilegRouteViewModel::class.java].pausePolling()
            }

            override fun onAction(key: String) {
                viewModel.onMultiLegAction(key)
                resetViewModels(riderActivity)
            }
        })

        // The button starts in LOCATION mode, so the first click zooms on the first stop; ROUTE
        // mode zooms on the whole route.
        multiLegZoomButton.zoomType = MultiLegZoomType.LOCATION
        multiLegZoomButton.setOnClickListener(ZoomClickListener(multiLegZoomButton, this@MultiLegView))

        // The data is set before updateRouteButton and refresh; a canShowRoute of null or false
        // both pass true as the first argument.
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetails).setMultiLegData(multiLegData)
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetails).updateRouteButton(multiLegData.canShowRoute != true, true)
        findViewById<MultiLegDetailsView>(ViewIds.multiLegDetails).refresh()
    }

    private fun resetViewModels(riderActivity: BaseViaRiderActivity) {
        ViewModelProvider(riderActivity)[PublicTransportVehicleLiveRouteViewModel::class.java].clearEtaData()
        ViewModelProvider(riderActivity)[MultilegRouteViewModel::class.java].resetState()
    }

    override fun onViewModelChanged(viewModel: ProposalViewModel?) {
        super.onViewModelChanged(viewModel)
        // A null view model also counts as not being in a multileg state, so it clears the details
        // as well.
        if (viewModel?.getCurrentState() !is IMultilegProposalState) {
            findViewById<MultiLegDetailsView>(ViewIds.multiLegDetails).clear()
        }
    }

    override fun getLayoutResourceId() = R.layout.multi_leg_view

    /**
     * zoomType is read at click time, so later changes to the button's zoomType take effect
     * without a new listener; any other zoom type does nothing.
     */
    class ZoomClickListener(
            private val button: MultiLegZoomButton,
            private val multiLegView: MultiLegView
    ) : SafeClickListener() {
        override fun onSafeClick(v: View) {
            when (button.zoomType) {
                MultiLegZoomType.LOCATION -> multiLegView.viewModel.zoomOnMultiLegFirstStop()
                MultiLegZoomType.ROUTE -> multiLegView.viewModel.zoomOnMultiLegRoute()
                else -> {}
            }
        }
    }
}
