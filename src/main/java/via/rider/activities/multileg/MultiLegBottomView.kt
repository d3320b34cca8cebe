/*
 * Custom view that hosts a MultiLegView inside a generic bottom sheet driven by a
 * ProposalViewModel. setupViews creates the MultiLegView and registers this view as the sheet's
 * state listener. setViewModel forwards the view model to that MultiLegView, so setupViews must
 * run first. showMultiLeg picks the sheet's opening state, and showInBottomSheet binds the data
 * and configures the sheet with a zoom button. getDimensions reports the peek height as bottom
 * space only while a multileg proposal is visible. Sheet state changes switch the status bar
 * between immersive and normal.
 */
package via.rider.activities.multileg

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData

import com.google.android.material.bottomsheet.BottomSheetBehavior

import maacom.saptco.R

import via.rider.activities.BaseViaRiderActivity
import via.rider.components.ViewVisibilityRule
import via.rider.databinding.GenericBottomSheetBindingBase
import via.rider.databinding.MultiLegZoomButtonBinding
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.BottomSheetCallback
import via.rider.interfaces.BottomSheetHelper
import via.rider.statemachine.StateMachineHolder
import via.rider.statemachine.states.interfaces.IMultilegProposalState
import via.rider.viewmodel.ProposalViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionType

class MultiLegBottomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseViewModelView<GenericBottomSheetBindingBase, ProposalViewModel>(context, attrs, defStyleAttr), BottomSheetCallback {
    private lateinit var multiLegZoomButtonBinding: MultiLegZoomButtonBinding
    private lateinit var multiLegView: MultiLegView
    /**
     * Read once from a dimension resource at construction and not writable from outside. If it is
     * not positive, showInBottomSheet binds data but skips all sheet configuration.
     */
    var peekHeight = resources.getDimensionPixelOffset(R.dimen.public_transportation_timetable_collapsed_peek_height)
        private set

    override fun getLayoutResourceId(): Int = R.layout.multi_leg_bottom_layout

    override fun setViewModel(viewModel: MutableLiveData<ProposalViewModel>) {
        super.setViewModel(viewModel)
        multiLegView.setViewModel(viewModel)
    }

    fun showMultiLeg(multiLegData: MultiLegData, activity: BaseViaRiderActivity) {
        // canShowRoute true opens the sheet collapsed. Both false and null open it expanded.
        showInBottomSheet(multiLegData, if (multiLegData.canShowRoute==true)  BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED, activity)
    }

    private fun showInBottomSheet(multiLegData: MultiLegData, bottomSheetStateToShow: Int, activity: BaseViaRiderActivity) {
        // Each call inflates a new zoom-button binding, replacing the one from any earlier call.
        multiLegZoomButtonBinding = MultiLegZoomButtonBinding.inflate(LayoutInflater.from(context))
        multiLegZoomButtonBinding.setViewModel(this.getViewModelLiveData())
        // Bound to the host activity's lifecycle, so the binding stops when the activity is destroyed.
        multiLegZoomButtonBinding.lifecycleOwner = activity
        val multiLegZoomButton = multiLegZoomButtonBinding.zoomButton
        multiLegView.bindMultiLegData(multiLegData, activity, multiLegZoomButton)
        LOGGER.debug("showMultiLegViewInBottomSheet, peekHeight = $peekHeight")
        if (peekHeight > 0 ) {
            val bottomSheet = binding.bottomSheetView
            bottomSheet.showView2(multiLegView, null, peekHeight, false, 4, bottomSheetStateToShow, false)
            bottomSheet.setHideable(false)
            bottomSheet.hideBlurView()
            bottomSheet.setStateIds(BottomSheetBehavior.STATE_HIDDEN)
            bottomSheet.setDimBackground(false)
            bottomSheet.setTouchOutsideVisible(false)

            val multiLegCanShowRoute = multiLegData.canShowRoute

            //refer to disableUserActions to understand the purpose of this
            bottomSheet.setDisableUserActions(if (multiLegCanShowRoute == null)  true else (!multiLegCanShowRoute) )

            bottomSheet.setTouchOutsideEnabled(false)

            // The zoom button is anchored top-end. Its rule lists the hidden, dragging, settling
            // and expanded states, leaving collapsed and half-expanded out of the list.
            val visibilityRule = ViewVisibilityRule(multiLegZoomButton, Gravity.TOP or Gravity.END, listOf(
                BottomSheetBehavior.STATE_HIDDEN,
                BottomSheetBehavior.STATE_DRAGGING,
                BottomSheetBehavior.STATE_SETTLING,
                BottomSheetBehavior.STATE_EXPANDED
            ))

            bottomSheet.addButton(visibilityRule)
        }
    }

    override fun getDimensions(): List<DimensionSpec> {
        // Both conditions must hold: the global state machine is in a multileg proposal state, and
        // the view model marks the multileg view VISIBLE.
        val currentState = StateMachineHolder.getStateMachine().state

        // The cast assumes the bound view model is a ProposalViewModel and throws otherwise.
        val vm = this.getViewModel() as ProposalViewModel
        val visibility = vm.getMultiLegVisibility()
        if (currentState is IMultilegProposalState && visibility == View.VISIBLE)  {
            LOGGER.debug("getDimensions, peekHeight = $peekHeight bottomHeight: $peekHeight visibility: $visibility")
            return listOf(DimensionSpec(MultiLegBottomView::class.java, DimensionType.BOTTOM, peekHeight, measuredWidth))
        }
        else  {
            // A zero height and width otherwise, so no bottom space is claimed.
            return listOf(DimensionSpec(MultiLegBottomView::class.java, DimensionType.BOTTOM, 0, 0))
        }
    }

    override fun bindViewModel(data: MutableLiveData<ProposalViewModel>) {
        binding.setViewModelLiveData(data)
    }

    override fun setupViews() {
        this.initMultiLegView()
        // After this call, the sheet's slide and state events reach onSlide2 and onStateChanged2
        // below.
        binding.bottomSheetView.setStateListener(this)
    }

    private fun initMultiLegView() {
        multiLegView = MultiLegView(context)
    }

    override fun onSlide2(bottomSheet: View, slideOffset: Float) {
        BottomSheetHelper.onSlide(this, bottomSheet,slideOffset)
    }

    override fun onStateChanged2(bottomSheet: View, newState: Int) {
        BottomSheetHelper.onStateChanged(this, bottomSheet, newState)
        // Only the expanded state enables immersive mode. Every other state, including dragging,
        // restores the normal status bar.
        setImmersiveStatusBar(newState == BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun getStateToPerformCloseAction(): Int {
        return BottomSheetHelper.getStateToPerformCloseAction(this)
    }

    private fun setImmersiveStatusBar(enable: Boolean) {
        if (enable) {
            // Set the content to appear under the status bar so that the content
            // doesn't resize when the system bars hide and show.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                (context as Activity).window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            } else {
                setStatusBarColor(R.color.color_grey70)
            }
        } else {
            (context as Activity).window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            setStatusBarColor(R.color.status_bar_color)
        }
    }

    @ColorInt
    private fun getColorCompat(@ColorRes color: Int): Int {
        return ContextCompat.getColor(context, color)
    }

    fun setStatusBarColor(@ColorRes colorResId: Int) {
        // The view's context must be an Activity, or this cast throws.
        val window = (context as Activity).window
        val color = getColorCompat(colorResId)
        // The window is written only when the color actually differs, skipping redundant updates.
        if (window.statusBarColor != color) {
            window.statusBarColor = color
        }
    }

    companion object {
        private val LOGGER = ViaLogger.getLogger(MultiLegBottomView::class.java)
    }
}
