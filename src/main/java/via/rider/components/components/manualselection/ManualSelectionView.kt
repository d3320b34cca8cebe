/*
 * refreshState reads which of four idle states the AddressesViewModel is in and renders one of two
 * modes. The whitelist mode shows a title, a header and a new ManualSelectionAdapter filled from
 * the state's IdleStatePayload; the inactive mode shows fixed texts and a got-it button. Item taps
 * become origin or destination whitelist-selected events carrying the RideLocation, and close and
 * got-it taps become origin or destination close events carrying the matching polygon, all sent
 * through StateMachineHolder. Both modes reuse the same widgets, so each one resets the visibility
 * of what the other shows. After every refresh the single height observer fires so the host can
 * read getBottomSheetPeekHeight again.
 */
package via.rider.components.components.manualselection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import maacom.saptco.R
import via.rider.databinding.ManualSelectionBinding
import via.rider.frontend.entity.location.ManualSelectionPolygon
import via.rider.frontend.entity.location.ManualSelectionWhitelistType
import via.rider.frontend.entity.ride.RideLocation
import via.rider.frontend.response.ManualSelectionWhitelistsResponse
import via.rider.infra.logging.ViaLogger
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.idle.ClickDestinationWhitelistSelectedEvent
import via.rider.statemachine.events.idle.ClickManualSelectionDestinationListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickManualSelectionOriginListDialogCloseButtonEvent
import via.rider.statemachine.events.idle.ClickOriginWhitelistSelectedEvent
import via.rider.statemachine.payload.IdleStatePayload
import via.rider.statemachine.states.idle.ManualSelectionInactiveDestinationState
import via.rider.statemachine.states.idle.ManualSelectionInactiveOriginState
import via.rider.statemachine.states.idle.ShowManualSelectionDestinationState
import via.rider.statemachine.states.idle.ShowManualSelectionOriginState
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionsUtils
import via.statemachine.Event

// Custom view that renders the manual pickup/dropoff selection bottom sheet. Depending on the state
// machine (whitelist loaded, inactive, etc.) it shows either a whitelist list or an inactive
// message, and dispatches user-choice events back to the state machine.
class ManualSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseViewModelView<ManualSelectionBinding, AddressesViewModel>(context, attrs, defStyleAttr) {
    /**
     * Only one observer is held, and a later call to setOnViewHeightChangeObserver replaces it. It
     * receives null after each refreshState.
     */
    private var viewHeightChangeObserver: Observer<Void?>? = null

    /**
     * Measures manualSelectionMain at exactly the available width and at most the available
     * height, so the result is the content height capped by the space left.
     */
    fun getBottomSheetPeekHeight(): Int {
        return measureViewHeight(binding!!.manualSelectionMain)
    }

    override fun bindViewModel(data: MutableLiveData<AddressesViewModel?>?) {
        binding!!.setViewModel(data)
    }

    /**
     * PICKUP maps to the origin event and DROPOFF to the destination event. The chosen
     * RideLocation travels as the event payload.
     */
    fun dispatchWhitelistSelection(selection: RideLocation, type: ManualSelectionWhitelistType) {
        val event: Class<out Event<*>>
        event = when (type) {
            ManualSelectionWhitelistType.PICKUP -> {
                ClickOriginWhitelistSelectedEvent::class.java
            }

            ManualSelectionWhitelistType.DROPOFF -> {
                ClickDestinationWhitelistSelectedEvent::class.java
            }
        }

        StateMachineHolder.getInstance().dispatch(
            Event.Builder<Any>(event)
                .setPayload(selection)
        )
    }

    fun setOnViewHeightChangeObserver(observer: Observer<Void?>) {
        viewHeightChangeObserver = observer
    }

    /**
     * States are checked in this order and at most one branch runs. If none matches, the widgets
     * keep their previous content, but the height observer still fires.
     */
    fun refreshState() {
        val viewModel: AddressesViewModel = this.viewModel as AddressesViewModel
        if ((viewModel.isCurrentState(ManualSelectionInactiveOriginState::class.java))) {
            // A matching state with a null payload throws here, because the render methods require
            // a non-null payload.
            val payload: IdleStatePayload? = (viewModel.getCurrentState() as ManualSelectionInactiveOriginState).getPayload()
            showInactiveState(ManualSelectionWhitelistType.PICKUP, payload!!)
        } else if ((viewModel.isCurrentState(
                ManualSelectionInactiveDestinationState::class.java
            ))
        ) {
            val payload: IdleStatePayload? = (viewModel.getCurrentState() as ManualSelectionInactiveDestinationState).getPayload()
            showInactiveState(ManualSelectionWhitelistType.DROPOFF, payload!!)
        } else if ((viewModel.isCurrentState(ShowManualSelectionOriginState::class.java))) {
            val payload: IdleStatePayload? = (viewModel.getCurrentState() as ShowManualSelectionOriginState).getPayload()
            showWhitelistState(ManualSelectionWhitelistType.PICKUP, payload!!)
        } else if ((viewModel.isCurrentState(ShowManualSelectionDestinationState::class.java))) {
            val payload: IdleStatePayload? = (viewModel.getCurrentState() as ShowManualSelectionDestinationState).getPayload()
            showWhitelistState(ManualSelectionWhitelistType.DROPOFF, payload!!)
        }

        val listener: Observer<Void?>? = viewHeightChangeObserver
        listener?.onChanged(null)
    }

    private fun showWhitelistState(type: ManualSelectionWhitelistType, payload: IdleStatePayload) {
        // The polygon comes from the core-payload side that matches the type; for example, DROPOFF
        // reads destinationManuallySelectedPolygon.
        val polygon: ManualSelectionPolygon? = when (type) {
            ManualSelectionWhitelistType.PICKUP -> payload.corePayload.originManuallySelectedPolygon
            ManualSelectionWhitelistType.DROPOFF -> payload.corePayload.destinationManuallySelectedPolygon
        }

        val whitelistResponsePayload: ManualSelectionWhitelistsResponse? = payload.whitelistResponse
        val whitelist: List<RideLocation>? = whitelistResponsePayload?.locations
        showCloseControl(type, payload, binding!!.btnClose)

        // The got-it button belongs to the inactive mode and must be hidden here in case that mode
        // was shown before.
        binding!!.btnGotIt.visibility = View.GONE

        // With a null polygon, the title, the close-button description and the selection title
        // keep whatever the previous refresh set.
        if (polygon != null) {
            // Airport polygons show the airport title and a terminal-selection talkback label.
            // Other polygons hide the title and use the generic label.
            if (polygon.isAirport) {
                binding!!.tvTitle.setText(R.string.airport)
                binding!!.tvTitle.visibility = View.VISIBLE
                binding!!.btnClose.contentDescription = resources.getString(R.string.talkback_close_terminal_selection_section)
            } else {
                binding!!.tvTitle.visibility = View.GONE
                binding!!.btnClose.contentDescription = resources.getString(R.string.talkback_close_manual_selection_section)
            }
            binding!!.tvSelectionTitle.setText(polygon.label)
        }


        // Only the inactive mode uses the description.
        binding!!.tvDescription.visibility = View.GONE
        setHeaderText(type)

        // A null or empty whitelist hides the list, but the header and close button are still
        // shown.
        if (whitelist == null || whitelist.isEmpty()) {
            binding!!.rvManualSelections.visibility = View.GONE
        } else {
            binding!!.rvManualSelections.visibility = View.VISIBLE
            // A new adapter is created on every refresh. Its listener captures type, so a tap
            // dispatches the event for the mode that built the list.
            val adapter: ManualSelectionAdapter = ManualSelectionAdapter()
            adapter.setItems(whitelist)
            binding!!.rvManualSelections.setAdapter(adapter)
            adapter.setOnManualSelectionItemSelectedListener(object :
                OnManualSelectionItemSelectedListener {
                override fun onItemSelected(manualSelectionWhitelistItem: RideLocation) {
                    dispatchWhitelistSelection(manualSelectionWhitelistItem, type)
                }
            })
        }
    }

    private fun setHeaderText(type: ManualSelectionWhitelistType) {
        when (type) {
            ManualSelectionWhitelistType.PICKUP -> binding!!.tvHeader.setText(R.string.please_select_pickup_location)
            ManualSelectionWhitelistType.DROPOFF -> binding!!.tvHeader.setText(R.string.please_select_dropoff_location)
        }
    }

    /**
     * Throws if view is null.
     */
    private fun measureViewHeight(view: View?): Int {
        view!!.measure(
            View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                availableHeight, View.MeasureSpec.AT_MOST
            )
        )
        return view.getMeasuredHeight()
    }

    /**
     * Makes the control visible and replaces any previous click handler. The close event reads the
     * payload captured here, so a later tap uses the state from this refresh.
     */
    private fun showCloseControl(
        type: ManualSelectionWhitelistType,
        payload: IdleStatePayload,
        view: View
    ) {
        view.setVisibility(View.VISIBLE)
        view.setOnClickListener { v: View? ->
            dispatchCloseEvent(
                type,
                payload, v
            )
        }
    }

    /**
     * The texts shown in this mode are fixed string resources.
     */
    private fun showInactiveState(type: ManualSelectionWhitelistType, payload: IdleStatePayload) {
        val details =
            payload.manualSelectionInactiveDialogDetails
        details.header
        details.body

        showCloseControl(type, payload, binding!!.btnClose)
        // Got-it dispatches the same close event as the close button.
        showCloseControl(type, payload, binding!!.btnGotIt)

        binding!!.btnClose.contentDescription = resources.getString(R.string.talkback_close_manual_selection_section)
        binding!!.tvTitle.visibility = View.GONE
        binding!!.tvSelectionTitle.setText(R.string.sorry_title)
        binding!!.tvHeader.setText(R.string.airport_service_inactive_default_header_single_line)
        binding!!.tvDescription.setText(R.string.airport_service_default_body_single_line)
        binding!!.tvDescription.visibility = View.VISIBLE
        // The list is hidden so that a whitelist from an earlier refresh does not stay visible
        // under the inactive message.
        binding!!.rvManualSelections.visibility = View.GONE
    }

    override fun getDimensions(): MutableList<DimensionSpec?>? {
        return DimensionsUtils.getDimensions(this)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.manual_selection_layout
    }

    companion object {
        /**
         * Sends the close event for the type with its polygon from the core payload. The polygon
         * is taken from the payload captured when the control was wired, not from the view model's
         * current state, and it may be null if that payload had none.
         */
        private fun dispatchCloseEvent(
            type: ManualSelectionWhitelistType,
            payload: IdleStatePayload,
            view: View?
        ) {
            when (type) {
                ManualSelectionWhitelistType.PICKUP -> StateMachineHolder.getInstance().dispatch(
                    Event.Builder<Any>(
                        ClickManualSelectionOriginListDialogCloseButtonEvent::class.java
                    ).setPayload(payload.corePayload.originManuallySelectedPolygon)
                )

                ManualSelectionWhitelistType.DROPOFF -> StateMachineHolder.getInstance().dispatch(
                    Event.Builder<Any>(ClickManualSelectionDestinationListDialogCloseButtonEvent::class.java)
                        .setPayload(payload.corePayload.destinationManuallySelectedPolygon)
                )
            }
        }

        private val LOGGER: ViaLogger =
            ViaLogger.getLogger(ManualSelectionView::class.java)
    }
}
