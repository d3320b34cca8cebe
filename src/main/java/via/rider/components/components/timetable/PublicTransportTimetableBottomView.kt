/*
 * Hosts a bottom sheet that shows either a timetable view or a line-details view. Both child views
 * are created in initViews, and setViewModel hands them the same IdleViewModel live data.
 * setViewType records the type, shows the timetable and reports peekHeight to the view model as
 * the view height. A tap on a timetable item switches the sheet to line details for that item.
 * getDimensions reports a bottom inset of peekHeight only while the app is idle and the timetable
 * is marked visible, and zero otherwise.
 */
package via.rider.components.components.timetable

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.components.pubtrans.PublicTransportTimetableView
import via.rider.components.pubtrans.linedetails.PublicTransportLineDetailsView
import via.rider.databinding.PublicTransportTimetableBottomBinding
import via.rider.frontend.entity.ride.PublicTransportTimetableItem
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetCallback
import via.rider.statemachine.AnimatedVisibility
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.states.idle.IdleState
import via.rider.viewmodel.IdleViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionType

class PublicTransportTimetableBottomView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : BaseViewModelView<PublicTransportTimetableBottomBinding, IdleViewModel>(context, attrs, defStyleAttr), BottomSheetCallback {

    /**
     * Assigned only in initTimetableView, so touching it before initViews has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var timetableView: PublicTransportTimetableView
    private lateinit var lineDetailsView: PublicTransportLineDetailsView

    /**
     * Null until setViewType or a line-details tap sets it, and resetViewType puts it back to
     * null.
     */
    var currentViewType: ViewType? = null
        private set

    /**
     * Read once at construction, and both show methods skip every sheet update when it is zero or
     * less.
     */
    val peekHeight = resources.getDimensionPixelOffset(R.dimen.public_transportation_timetable_collapsed_peek_height)

    override fun getLayoutResourceId(): Int = R.layout.public_transportation_timetable_bottom_layout

    override fun bindViewModel(data: MutableLiveData<IdleViewModel>) {
        binding.viewModel = data
    }

    /**
     * The activity bound here is read back as timetableView.activity when line details open, so
     * this call should come before any item tap.
     */
    fun attachToActivity(activity: Activity) {
        timetableView.bindActivity(activity)
    }

    fun resetViewType() {
        currentViewType = null
    }

    /**
     * Both children get the same live data as this view, so all three work on one IdleViewModel.
     */
    override fun setViewModel(viewModel: MutableLiveData<IdleViewModel>) {
        super.setViewModel(viewModel)
        timetableView.setViewModel(viewModel)
        lineDetailsView.setViewModel(viewModel)
    }

    fun setViewType(viewType: ViewType) {
        applyViewType(viewType, 4)
        (viewModel as IdleViewModel).updateViewHeight(peekHeight)
    }

    private fun applyViewType(viewType: ViewType, height: Int) {
        currentViewType = viewType
        // LINE_DETAILS only records the type here, because line-details content is shown through
        // the item click path instead.
        when (viewType) {
            ViewType.TIME_TABLE -> showTimeTableInBottomSheet()
            ViewType.LINE_DETAILS -> {}
        }
    }

    override fun initViews() {
        initTimetableView()
        initLineDetailsView()
    }

    private fun initTimetableView() {
        timetableView = PublicTransportTimetableView(context)
        // Each tap passes the tapped item on, so the details view shows that item.
        timetableView.setOpenLineDetailsClickListener { sm: PublicTransportTimetableItem -> showLineDetailsInBottomSheet(sm) }
    }

    private fun initLineDetailsView() {
        lineDetailsView = PublicTransportLineDetailsView(context)
    }

    private fun showTimeTableInBottomSheet() {
        // setupPoi runs even when peekHeight is not positive, and only the sheet update below is
        // skipped.
        timetableView.setupPoi()
        logger.debug("showTimeTableViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0) {
            binding.bottomSheet.apply {
                // peekHeight is passed as the sheet height. The calls that follow make the sheet
                // non-hideable and undimmed, and turn off user actions, the close button and
                // outside touches, so the rider cannot dismiss it.
                showView(timetableView, null, this@PublicTransportTimetableBottomView.peekHeight, false, 4, 4, false)
                setHideable(false)
                hideBlurView()
                setStateIds(5)
                setDimBackground(false)
                setDisableUserActions(true)
                setCloseButtonVisible(false)
                setTouchOutsideEnabled(false)
            }
        }
    }

    private fun showLineDetailsInBottomSheet(sm: PublicTransportTimetableItem) {
        // This path bypasses applyViewType, so the type is set here directly and the view model is
        // told before the content is swapped.
        currentViewType = ViewType.LINE_DETAILS
        viewModel.showLineDetails()
        lineDetailsView.setTimetableItem(sm)
        lineDetailsView.attachActivity(timetableView.activity)
        logger.debug("showLineDetailsViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0) {
            binding.bottomSheet.apply {
                showView(lineDetailsView, null, this@PublicTransportTimetableBottomView.peekHeight, false, 4, 4, false)
                setHideable(false)
                hideBlurView()
                setStateIds(5)
                setDimBackground(false)
                setDisableUserActions(true)
                setCloseButtonVisible(false)
                setTouchOutsideEnabled(false)
            }
        }
    }

    /**
     * Example: in IdleState with ANIMATE_VISIBLE, a peekHeight of 200 and a measured width of
     * 1080, one BOTTOM spec of 200 by 1080 is returned. In any other case the spec is 0 by 0,
     * which frees that space.
     */
    override fun getDimensions(): List<DimensionSpec> {
        val appState = StateMachineHolder.getInstance().state
        val animatedVisibility = (viewModel as IdleViewModel).getPublicTransportationTimetableVisibility()
        // measuredWidth is 0 until the view has been through a measure pass.
        val viewWidth = measuredWidth
        if (appState is IdleState && animatedVisibility == AnimatedVisibility.ANIMATE_VISIBLE) {
            val bottomHeight = peekHeight
            logger.debug("getDimensions, peekHeight = " + peekHeight + " bottomHeight: " + bottomHeight + " animatedVisibility: " + animatedVisibility)
            return mutableListOf(DimensionSpec(PublicTransportTimetableBottomView::class.java, DimensionType.BOTTOM, bottomHeight, viewWidth))
        }
        return mutableListOf(DimensionSpec(PublicTransportTimetableBottomView::class.java, DimensionType.BOTTOM, 0, 0))
    }

    enum class ViewType {
        TIME_TABLE,
        LINE_DETAILS
    }

    companion object {
        private val logger = ViaLogger.getLogger(PublicTransportTimetableBottomView::class.java)
    }
}
