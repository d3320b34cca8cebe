/*
 * Inflates the idle bottom buttons layout through data binding and exposes the binding's button
 * and its view model live data. The view model reaches the layout only through setViewModel, which
 * also gives the binding a lifecycle owner so that its live data is observed.
 */
package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.components.CustomButton
import via.rider.databinding.TripDetailsBinding
import via.rider.viewmodel.IdleMapViewModel

/**
 * The idle buttons of the pickup / dropoff sheet (layout_idle_bottom_buttons_view, bound by TripDetailsBinding to the
 * idle map view model): the set-pickup (origin confirm) button, the set-dropoff button and the out-of-zone layout.
 */
class OriginConfirmButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the layout becomes this view's child; this initializer
     * runs before the init block below.
     */
    private val binding: TripDetailsBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.layout_idle_bottom_buttons_view, this, true)

    init {
        orientation = VERTICAL
    }

    /** The set-pickup button, whose text is the view model's confirm text. */
    val originConfirmButton: CustomButton get() = binding.button2

    /** The idle map view model's live data the buttons follow, or null before setViewModel. */
    val viewModelLiveData: MutableLiveData<IdleMapViewModel>? get() = binding.viewModelLiveData

    /** Hands the idle map view model's live data to the buttons' binding once it holds a view model. */
    fun setViewModel(liveData: MutableLiveData<IdleMapViewModel>?) {
        // A null live data, or one with no value yet, is ignored, and any earlier binding stays in
        // place.
        if (liveData?.value == null) return
        // The view's context must itself be a FragmentActivity; a wrapped context makes the
        // lifecycle-owner cast throw ClassCastException.
        binding.setViewModelLiveData(liveData)
        // Observed with the host activity's lifecycle, as the sheet's own binding is; only once a model is there.
        binding.lifecycleOwner = context as FragmentActivity
    }
}
