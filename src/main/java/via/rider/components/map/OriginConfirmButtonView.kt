package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.viewmodel.IdleMapViewModel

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

    /** The idle map view model's live data this button follows, or null before setViewModel. */
    var viewModelLiveData: MutableLiveData<IdleMapViewModel>? = null
        private set

    /** Follows the idle map view model: the label and whether the button is enabled come from it. */
    fun setViewModel(liveData: MutableLiveData<IdleMapViewModel>?) {
        viewModelLiveData = liveData
        val viewModel = liveData?.value ?: return
        setText(viewModel.confirmButtonText)
        isEnabled = viewModel.isSetOriginButtonClickable
    }

    fun setText(text: CharSequence?) {
        buttonText.text = text ?: context.getString(R.string.origin_confirm_button_text)
    }
}
