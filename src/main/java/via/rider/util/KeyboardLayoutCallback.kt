/*
 * Paired hooks called before and after a layout change is applied.
 */
package via.rider.util

interface KeyboardLayoutCallback {
    fun onLayoutAdjusting()
    fun onLayoutAdjusted()
}
