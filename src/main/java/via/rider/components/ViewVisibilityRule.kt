/*
 * Immutable holder pairing a view with a gravity int and a list of ints.
 */
package via.rider.components

import android.view.View

class ViewVisibilityRule(
    val view: View,
    val gravity: Int,
    val hideWhen: List<Int>
)
