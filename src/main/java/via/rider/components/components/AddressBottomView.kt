/*
 * Hosts one shared bottom sheet and swaps four child panels in and out of it: pick-up/drop-off,
 * passenger types, POI selection and manual selection. setupViews must run first, because it
 * creates the lateinit children that setViewModel and the show methods use. Switching goes through
 * switchViewType or showViewType, which record viewType, configure the sheet for that panel and
 * ask the view model to recompute the sheet height. The flags pickupDropoffShown and expanded,
 * together with lastPeekHeight, decide whether the pick-up/drop-off panel is fully re-shown or
 * only has its peek height adjusted. getDimensions reports the collapsed height to layout
 * consumers.
 */
package via.rider.components.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.MutableLiveData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.GenericBottomSheetView
import via.rider.components.components.manualselection.ManualSelectionView
import via.rider.components.passengers.ChangePlusOneTypesView
import via.rider.databinding.AddressBottomBinding
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetCallback
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.events.idle.PickupDropoffBottomStateInitEvent
import via.rider.statemachine.states.idle.IdleState
import via.rider.statemachine.states.interfaces.SetOnMapInterface
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionType
import via.statemachine.Event

class AddressBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseViewModelView<AddressBottomBinding, AddressesViewModel>(context, attrs, defStyleAttr), BottomSheetCallback {

    /**
     * Created in setupViews, so any access before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pickupDropoffBottomView: PickupDropoffBottomView
    private lateinit var changePlusOneTypesView: ChangePlusOneTypesView
    private lateinit var poiSelectionView: PoiSelectionView
    private lateinit var manualSelectionView: ManualSelectionView
    /**
     * Starts as PICKUP_DROPOFF, so the first bindViewModel shows the pick-up/drop-off panel.
     */
    private var viewType: ViewType = ViewType.PICKUP_DROPOFF

    enum class ViewType {
        PICKUP_DROPOFF,
        CHANGE_PASSENGERS,
        POI_SELECTION,
        MANUAL_SELECTION
    }

    /**
     * False means the next showPickupDropoff call installs the panel into the sheet. True means it
     * only adjusts the peek height.
     */
    private var pickupDropoffShown = false
    /**
     * Set by updatePeekHeight and by an EXPANDED state change. Only refreshPeekHeight clears it.
     * While it is true, showPickupDropoff leaves the peek height alone.
     */
    private var expanded = false
    /**
     * Last peek height applied. It lets updatePeekHeight skip repeats, and switchViewType reuses
     * it when returning to pick-up/drop-off.
     */
    private var lastPeekHeight = 0

    override fun setupViews() {
        initPickupDropoffView()
        initChangePlusOneTypesView()
        initPoiSelectionView()
        initManualSelectionView()

        // Routes sheet state changes to onBottomSheetStateChanged so the expanded flag is tracked.
        binding.bottomSheetView.setStateListener(this)
    }

    private fun initChangePlusOneTypesView() {
        changePlusOneTypesView = ChangePlusOneTypesView(context)
        changePlusOneTypesView.setOnViewHeightChangeObserver {
            val peekHeight = changePlusOneTypesView.getBottomSheetPeekHeight()
            if (peekHeight > 0) {
                // Expand the sheet when the content does not fit into the screen
                if (peekHeight >= screenHeight) {
                    // When CHANGE_PASSENGERS is already current, this only moves the sheet state.
                    // Otherwise it switches panels.
                    showViewType(BottomSheetBehavior.STATE_EXPANDED, ViewType.CHANGE_PASSENGERS)
                }

                val layoutParams = changePlusOneTypesView.layoutParams
                logger.debug("ChangePlusOneTypesView, peekHeight = " + peekHeight + ", layoutParams.height " + layoutParams.height + " mScreenHeight: " + screenHeight)
                layoutParams.height = peekHeight
                changePlusOneTypesView.layoutParams = layoutParams
                changePlusOneTypesView.requestLayout()
                (viewModel as AddressesViewModel).updateBottomSheetHeight()
            }
        }
    }

    private fun initPickupDropoffView() {
        pickupDropoffBottomView = PickupDropoffBottomView(context)
        // Height changes of this panel feed updatePeekHeight directly, even while it is not the
        // current panel.
        pickupDropoffBottomView.setOnViewHeightChangeObserver { integer: Int -> this.updatePeekHeight(integer) }
    }

    private fun initPoiSelectionView() {
        poiSelectionView = PoiSelectionView(context)
    }

    private fun initManualSelectionView() {
        manualSelectionView = ManualSelectionView(context)
    }

    private fun setPeekHeight(peekHeight: Int) {
        logger.debug("setPeekHeight, peekHeight = $peekHeight")
        lastPeekHeight = peekHeight
    }

    private fun updatePeekHeight(peekHeight: Int) {
        // Zero or negative heights and repeats of lastPeekHeight are ignored. For example, with
        // lastPeekHeight 300, a value of 300 does nothing and 320 is applied.
        if (peekHeight > 0 && peekHeight != lastPeekHeight) {
            logger.debug("updatePeekHeight peekHeight = $peekHeight")
            binding.bottomSheetView.peekHeight = peekHeight
            setPeekHeight(peekHeight)
            // Once a height has been applied, showPickupDropoff stops adjusting it until
            // refreshPeekHeight clears the flag.
            expanded = true
        }
    }

    /**
     * peekHeight overrides the panel's own height only when positive. A null expandedState falls
     * back to collapsed. For example, (null, null) with a panel height of 300 shows at 300,
     * collapsed.
     */
    fun showPickupDropoff(peekHeight: Int? = null, expandedState: Int? = BottomSheetBehavior.STATE_COLLAPSED) {
        var bottomSheetPeekHeight = pickupDropoffBottomView.bottomSheetPeekHeight
        var expandedState = expandedState

        if (peekHeight != null && peekHeight > 0) {
            bottomSheetPeekHeight = peekHeight
        }

        if (expandedState == null) {
            expandedState = BottomSheetBehavior.STATE_COLLAPSED
        }

        logger.debug("showPickupDropoffInBottomSheet, peekHeight = " + bottomSheetPeekHeight + " targetState: " + expandedState)

        if (!pickupDropoffShown) {
            // With no positive height nothing is shown and pickupDropoffShown stays false, so a
            // later call tries again.
            if (bottomSheetPeekHeight > 0) {
                val bottomSheetView = findViewById<GenericBottomSheetView>(ViewIds.bottomSheetView)

                bottomSheetView.showContentView(
                    pickupDropoffBottomView,
                    null,
                    bottomSheetPeekHeight,
                    false,
                    BottomSheetBehavior.STATE_COLLAPSED,
                    expandedState,
                    false
                )

                bottomSheetView.setHideable(false)
                bottomSheetView.hideBlurView()
                bottomSheetView.setStateIds(BottomSheetBehavior.STATE_HIDDEN)
                bottomSheetView.setDimBackground(false)
                bottomSheetView.setTouchOutsideVisible(false)
                bottomSheetView.setDisableUserActions(false)
                bottomSheetView.setCloseButtonVisible(false)
                bottomSheetView.setTouchOutsideEnabled(false)

                // Set before the init event is dispatched, so a re-entrant call takes the
                // adjust-only branch.
                pickupDropoffShown = true

                setPeekHeight(bottomSheetPeekHeight)

                // The init event and the child reset only happen when the panel opens collapsed.
                if (expandedState == BottomSheetBehavior.STATE_COLLAPSED) {
                    StateMachineHolder.getInstance().dispatch(
                        Event.Builder(PickupDropoffBottomStateInitEvent::class.java)
                            .setPayload(expandedState)
                    )
                    pickupDropoffBottomView.resetBottomSheetState()
                }
            }
        } else {
            // Only a collapsed sheet that has not been expanded gets its peek height adjusted.
            if (findViewById<GenericBottomSheetView>(ViewIds.bottomSheetView).state == BottomSheetBehavior.STATE_COLLAPSED) {
                if (!expanded) {
                    updatePeekHeight(bottomSheetPeekHeight)
                }
            }
        }
    }

    fun setViewType(viewType: ViewType) {
        switchViewType(viewType, BottomSheetBehavior.STATE_COLLAPSED)
    }

    fun switchViewType(viewType: ViewType, targetState: Int) {
        this.viewType = viewType
        when (viewType) {
            ViewType.PICKUP_DROPOFF -> {
                // Clearing the flag forces a full re-install of the panel. If lastPeekHeight is 0,
                // the panel's own height is used instead.
                pickupDropoffShown = false
                showPickupDropoff(lastPeekHeight, targetState)
            }

            ViewType.POI_SELECTION -> showPoiSelection()
            ViewType.CHANGE_PASSENGERS -> showChangePlusOneTypes()
            ViewType.MANUAL_SELECTION -> showManualSelection()
            else -> {}
        }

        (viewModel as AddressesViewModel).updateBottomSheetHeight()
    }

    private fun showChangePlusOneTypes() {
        val peekHeight = changePlusOneTypesView.getCollapsedPeekHeight()
        logger.debug("showChangePlusOneTypesViewInBottomSheet, peekHeight = $peekHeight")
        // The sheet content is swapped only for a positive collapsed height, yet the panel's
        // show() runs either way.
        if (peekHeight > 0) {
            val bottomSheetView = binding.bottomSheetView
            bottomSheetView.showContentView(
                changePlusOneTypesView,
                null,
                peekHeight,
                false,
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_COLLAPSED,
                false
            )

            bottomSheetView.setHideable(false)
            bottomSheetView.hideBlurView()
            bottomSheetView.setStateIds(BottomSheetBehavior.STATE_HIDDEN)
            bottomSheetView.setDimBackground(false)
            bottomSheetView.setDisableUserActions(false)
            bottomSheetView.setCloseButtonVisible(false)
            bottomSheetView.setTouchOutsideEnabled(false)
        }
        changePlusOneTypesView.show()
    }

    val bottomSheetState: Int
        get() = findViewById<GenericBottomSheetView>(ViewIds.bottomSheetView).state

    val currentViewType: ViewType
        get() = viewType

    private fun showPoiSelection() {
        // Bound first, so the peek height read next reflects the current POI.
        poiSelectionView.bindPoi()
        val peekHeight = poiSelectionView.getBottomSheetPeekHeight()
        logger.debug("showPoiSelectionViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0) {
            val bottomSheetView = binding.bottomSheetView
            bottomSheetView.showContentView(
                poiSelectionView,
                null,
                peekHeight,
                false,
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_COLLAPSED,
                false
            )

            bottomSheetView.setHideable(false)
            bottomSheetView.hideBlurView()
            bottomSheetView.setStateIds(BottomSheetBehavior.STATE_HIDDEN)
            // Unlike pick-up/drop-off and passengers, this panel dims the background and disables
            // user actions.
            bottomSheetView.setDimBackground(true)
            bottomSheetView.setDisableUserActions(true)
            bottomSheetView.setCloseButtonVisible(false)
            bottomSheetView.setTouchOutsideEnabled(false)
        }
    }

    private fun showManualSelection() {
        // State is refreshed before measuring, so the peek height matches the content about to be
        // shown.
        manualSelectionView.refreshState()
        val peekHeight = manualSelectionView.getBottomSheetPeekHeight()
        logger.debug("showManualSelectionViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0) {
            val bottomSheetView = binding.bottomSheetView
            bottomSheetView.showContentView(
                manualSelectionView,
                null,
                peekHeight,
                false,
                BottomSheetBehavior.STATE_COLLAPSED,
                BottomSheetBehavior.STATE_COLLAPSED,
                false
            )

            bottomSheetView.setHideable(false)
            bottomSheetView.hideBlurView()
            bottomSheetView.setStateIds(BottomSheetBehavior.STATE_HIDDEN)
            bottomSheetView.setDimBackground(true)
            bottomSheetView.setDisableUserActions(true)
            bottomSheetView.setCloseButtonVisible(false)
            bottomSheetView.setTouchOutsideEnabled(false)
        }
    }

    override fun getDimensions(): List<DimensionSpec?> {
        val currentState = StateMachineHolder.getInstance().state
        val animatedVisibility = (viewModel as AddressesViewModel).animatedVisibility
        // Only count the bottom sheet height while idle (not setting a location on the map) and the view is visible
        if (currentState is IdleState && currentState !is SetOnMapInterface && animatedVisibility == AnimatedVisibility.ANIMATE_VISIBLE) {
            val bottomWidth = measuredWidth
            // Uses the sheet's current peek height, including the stick bottom view, rather than
            // lastPeekHeight.
            val bottomHeight = peekHeight
            logger.debug("getDimensions, peekHeight = $lastPeekHeight bottomHeight: $bottomHeight animatedVisibility: $animatedVisibility")
            return mutableListOf<DimensionSpec?>(
                DimensionSpec(
                    AddressBottomView::class.java,
                    DimensionType.BOTTOM,
                    bottomHeight,
                    bottomWidth
                )
            )
        } else {
            return mutableListOf<DimensionSpec?>(
                DimensionSpec(
                    AddressBottomView::class.java,
                    DimensionType.BOTTOM,
                    0,
                    0
                )
            )
        }
    }

    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
        super.onBottomSheetStateChanged(bottomSheet, newState)
        logger.debug("onBottomSheetStateChanged, newState = $newState")
        // Other states leave the flag unchanged, so collapsing again does not clear it.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            expanded = true
        }
    }

    val peekHeight: Int
        get() = binding.bottomSheetView.peekHeightIncludingStickBottomView

    override fun getLayoutResourceId(): Int {
        return R.layout.address_bottom_layout
    }

    override fun bindViewModel(data: MutableLiveData<AddressesViewModel?>?) {
        binding.setViewModel(data)
    }

    /**
     * Every child gets the same LiveData. setupViews must have run first, or the lateinit children
     * are not yet created.
     */
    override fun setViewModel(data: MutableLiveData<AddressesViewModel?>) {
        super.setViewModel(data)
        pickupDropoffBottomView.setViewModel(data as MutableLiveData<AddressesViewModel>)
        changePlusOneTypesView.setViewModel(data)
        poiSelectionView.setViewModel(data)
        manualSelectionView.setViewModel(data)
    }

    fun resetPickupDropoff() {
        pickupDropoffBottomView.refreshHeaderTitle()
    }

    fun refreshPeekHeight() {
        // Clearing the flag lets later showPickupDropoff calls adjust the height again. If the
        // height changed, updatePeekHeight sets the flag back to true.
        expanded = false
        updatePeekHeight(pickupDropoffBottomView.bottomSheetPeekHeight)
    }

    override fun bindViewModel(viewModel: AddressesViewModel) {
        super.bindViewModel(viewModel)
        // Other panels keep their current content when a view model is bound.
        if (viewType == ViewType.PICKUP_DROPOFF) {
            showPickupDropoff()
        }
    }

    fun showViewType(targetState: Int, viewType: ViewType) {
        // For the same panel only the sheet state changes, and listeners are notified. This avoids
        // re-installing content.
        if (this.viewType == viewType) {
            val bottomSheet = findViewById<GenericBottomSheetView>(ViewIds.bottomSheetView)
            bottomSheet.setStateAndNotify(targetState)
        } else {
            switchViewType(viewType, targetState)
        }
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(AddressBottomView::class.java)
    }
}
