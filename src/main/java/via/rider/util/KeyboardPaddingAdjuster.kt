package via.rider.util

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardPaddingAdjuster(
    private val decorView: View,
    private val contentView: View,
    private val fullHeight: Int,
    private val callback: KeyboardLayoutCallback?
) : KeyboardLayoutCallback {

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every global layout pass, including the one the padding change itself
            // triggers.
            adjustPadding()
        }

    private fun adjustPadding() {
        // The difference between the full height and the visible frame is taken as the keyboard
        // height. For example, 2000 - 1200 gives 800 px of bottom padding.
        val r = Rect()
        // Get the screen size of the app to apply the padding to correctly.
        decorView.getWindowVisibleDisplayFrame(r)
        // Get the height of the visible part of the screen.
        val visibleHeight = r.bottom - r.top
        // Get the difference.
        val diff = fullHeight - visibleHeight

        // See if the user's keyboard is showing
        if (diff > 0) {
            // Check if the padding has already been applied.
            if (contentView.paddingBottom != diff) {
                // Padding is only set when it differs. Otherwise setPadding would relayout and
                // refire this listener repeatedly.
                onLayoutAdjusting()
                contentView.setPadding(0, 0, 0, diff)
                onLayoutAdjusted()
            }
        } else {
            // Check if the padding has already been removed.
            if (contentView.paddingBottom != 0) {
                onLayoutAdjusting()
                contentView.setPadding(0, 0, 0, 0)
                onLayoutAdjusted()
            }
        }
    }


    override fun onLayoutAdjusted() {
        callback?.onLayoutAdjusted()
    }

    override fun onLayoutAdjusting() {
        callback?.onLayoutAdjusting()
    }

    fun removeLayoutListener() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Removing first keeps the listener from being registered twice. The finally block re-adds it
     * even if removal throws.
     */
    fun reattachLayoutListener() {
        try {
            removeLayoutListener()
        } finally {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener)
        }
    }

    fun resetPadding() {
        // Does not notify the callback, unlike adjustPadding.
        contentView.setPadding(0, 0, 0, 0)
    }
}
