package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import maacom.saptco.R

/**
 * The pickup confirmation button of the pickup / dropoff sheet: one labelled button whose clicks
 * go to the listener set on this view.
 */
class OriginConfirmButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val buttonText = TextView(context)

    init {
        buttonText.gravity = Gravity.CENTER
        buttonText.setText(R.string.origin_confirm_button_text)
        addView(buttonText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        isClickable = true
        isFocusable = true
    }

    fun setText(text: CharSequence?) {
        buttonText.text = text ?: context.getString(R.string.origin_confirm_button_text)
    }
}
