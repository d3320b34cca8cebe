/*
 * Sets the shadow's bottom margin to the size of the first BOTTOM spec it is given; a missing spec
 * or layout params without margins make the call do nothing.
 */
package via.rider.components.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import via.smvvm.dimensions.DimensionSpec
import via.smvvm.dimensions.DimensionType

/**
 * The shadow over the map's lower edge while an immediate prebooking is offered. It sits on top of
 * whatever takes the bottom of the screen: the bottom spec's size is its bottom margin.
 */
class ImmediatePrebookingShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun applyDimensions(vararg specs: DimensionSpec?) {
        // Null specs are skipped through the safe call, and any later BOTTOM spec is ignored.
        val bottom = specs.firstOrNull { it?.type == DimensionType.BOTTOM } ?: return
        val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
        // Setting layoutParams again requests a layout, so the check skips it when, say, the
        // margin is already 240 and 240 comes in again.
        if (params.bottomMargin != bottom.size) {
            params.bottomMargin = bottom.size
            layoutParams = params
        }
    }
}
