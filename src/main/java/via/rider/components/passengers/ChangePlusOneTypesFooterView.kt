/*
 * A vertical footer built in code: a thin shadow view above a full-width Done button, with setters
 * for each part's visibility and for the button text.
 */
package via.rider.components.passengers

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import maacom.saptco.R

/**
 * The footer pinned under the passenger types list: a shadow line over the content and the Done
 * button. A click listener set on the footer is called by the Done button.
 */
class ChangePlusOneTypesFooterView(context: Context) : LinearLayout(context) {

    private val shadow = View(context)
    private val doneButton = Button(context)

    init {
        orientation = VERTICAL
        // Black with alpha 0x22, about 13% opacity.
        shadow.setBackgroundColor(0x22000000)
        addView(shadow, LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.footer_shadow_height)))
        doneButton.setText(R.string.done)
        addView(doneButton, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Clicks are routed to the Done button; the footer itself gets no listener.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        doneButton.setOnClickListener(listener)
    }

    fun setShadowVisibility(visibility: Int) {
        shadow.visibility = visibility
    }

    fun setDoneButtonVisibility(visibility: Int) {
        doneButton.visibility = visibility
    }

    fun setDoneButtonText(text: String?) {
        // Null or empty text keeps the current label, which starts as the done string.
        if (!text.isNullOrEmpty()) {
            doneButton.text = text
        }
    }
}
