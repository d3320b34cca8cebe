/*
 * Flags choosing a peek height source; fixedHeight, default 0, goes with useFixedHeight.
 */
package via.rider.statemachine.viewaction

class PeekHeightViewAction(
    val fixedHeight: Int = 0,
    val useAddressBottomViewPeekHeight: Boolean = false,
    val useSupportActionsListViewNew: Boolean = false,
    val useInRideTippingViewPeekHeight: Boolean = false,
    val useFixedHeight: Boolean = false
)
