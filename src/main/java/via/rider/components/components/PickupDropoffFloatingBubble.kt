/*
 * Wraps the pickup and dropoff bubble layout as a view bound to an IdleStateViewModel. The base
 * view class owns the binding; this subclass names the layout resource, passes the live view model
 * into the binding and returns its dimension specs. It also makes talkback announce the bubble
 * layout as a button.
 */
package via.rider.components.components

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.databinding.AddressBubbleBaseBinding
import via.rider.infra.utils.AccessibilityUtils
import via.rider.viewmodel.IdleStateViewModel
import via.smvvm.BaseViewModelView
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionsUtils

/**
 * A wrapper for the pickup_dropoff_floating_bubble_layout.xml file.  This class handles setting up
 * the binding and configuring talkback.
 */


class PickupDropoffFloatingBubble : BaseViewModelView<AddressBubbleBaseBinding,
    IdleStateViewModel> {

    /**
     * The two-argument form, the one called when the view is inflated from XML, passes a default
     * style attribute of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    override fun configureAccessibility() {
        AccessibilityUtils.changeTalkBackViewClassNameToButton(binding.addressBubbleLayout)
    }

    override fun bindViewModel(viewModel: MutableLiveData<IdleStateViewModel>) {
        binding.setLiveData(viewModel)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.pickup_dropoff_floating_bubble_layout
    }

    override fun getDimensions(): List<DimensionSpec>? {
        return DimensionsUtils.getDimensions(this)
    }
}
