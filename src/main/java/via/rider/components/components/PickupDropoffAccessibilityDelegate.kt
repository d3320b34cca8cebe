/*
 * Lets the default delegate fill in the accessibility node first, then strips the click from it.
 */
package via.rider.components.components

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * The pickup/drop-off sheet is clickable only so that touches do not fall through to the map; this
 * keeps screen readers from offering it as a button.
 */
class PickupDropoffAccessibilityDelegate : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Both are cleared, so the node neither reports itself clickable nor lists a click action.
        info.isClickable = false
        info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
    }
}
