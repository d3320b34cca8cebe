/*
 * Wraps a data-bound toggle button whose visibility comes from IdleViewModel and whose place in a
 * RelativeLayout parent switches between sitting above bottomButtonsView and aligning to the
 * parent bottom. It reports its size as a single BOTTOM DimensionSpec, with zero height and width
 * while not visible. Callers run updateVisibility to sync with the view model and can use its
 * return value to decide whether the surrounding layout needs recomputing.
 */
package via.rider.components.ticket

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.databinding.TicketButtonNewBinding
import via.rider.infra.logging.ViaLogger
import via.rider.viewmodel.IdleViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionType

class TicketToggleButtonNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BaseViewModelView<TicketButtonNewBinding, IdleViewModel>(context, attrs, defStyleAttr) {


    companion object {
        private val logger = ViaLogger.getLogger(TicketToggleButtonNew::class.java)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.ticket_button_new_layout
    }

    /**
     * Arguments are evaluated left to right, so measureContentHeight runs its UNSPECIFIED measure
     * before measuredWidth is read, and the width reflects that same pass. The height excludes
     * bottom padding because the flag passed is true.
     */
    override fun getDimensions(): List<DimensionSpec> {
        return if (visibility == VISIBLE)
            listOf<DimensionSpec>(
                    DimensionSpec(
                            this::class.java,
                            DimensionType.BOTTOM,
                            measureContentHeight(true),
                            measuredWidth
                    )
            )
        else
            listOf<DimensionSpec>(
                    DimensionSpec(
                            this::class.java,
                            DimensionType.BOTTOM,
                            0,
                            0
                    )
            )
    }

    override fun bindViewModel(data: MutableLiveData<IdleViewModel>) {
        binding.viewModel = data
    }

    /**
     * Returns true only when the view model's visibility differs from the current one. If no view
     * model LiveData is attached, it returns false and leaves visibility untouched.
     */
    fun updateVisibility(): Boolean {
        if (viewModelLiveData != null) {
            val isVisible = viewModel.getTicketToggleButtonVisibility()
            val changedVisibility = visibility != isVisible
            visibility = isVisible
            return changedVisibility
        }
        return false
    }

    /**
     * Measuring with UNSPECIFIED specs gives the natural content size whatever the parent allows.
     * When the flag is true, bottom padding is subtracted: a measured height of 120 with padding
     * 16 gives 104, and false gives 120. A hidden view reports 0 without measuring.
     */
    fun measureContentHeight(includeBottomPadding: Boolean): Int {
        return if (visibility == VISIBLE) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
            if (includeBottomPadding) measuredHeight - paddingBottom else measuredHeight
        } else
            0
    }

    fun isChecked(): Boolean {
        return binding.toggleButton.isChecked
    }

    /**
     * The view must sit in a RelativeLayout, otherwise the cast throws ClassCastException. Each
     * branch removes the opposite rule so that the ABOVE and ALIGN_PARENT_BOTTOM anchors are never
     * active together.
     */
    fun updateBottomMargin(newMargin: Int, applyParent: Boolean) {
        val params = layoutParams as RelativeLayout.LayoutParams
        if (applyParent) {
            params.removeRule(RelativeLayout.ABOVE)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        } else {
            params.addRule(RelativeLayout.ABOVE, R.id.bottomButtonsView)
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        params.bottomMargin = newMargin
        // Reassigning layoutParams makes the parent pick up the changed rules and margin, and
        // requestLayout then schedules the new layout pass.
        layoutParams = params
        requestLayout()
    }

    fun setChecked(checked: Boolean) {
        binding.toggleButton.isChecked = checked
    }
}
