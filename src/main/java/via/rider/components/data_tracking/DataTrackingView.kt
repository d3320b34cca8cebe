/*
 * Shows one data-tracking option row. setModel copies a DataTrackingItem's title, description and
 * checkbox state into the binding and keeps its key. Callers then read key and isChecked to learn
 * the rider's choice for that key.
 */
package via.rider.components.data_tracking

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import via.rider.databinding.DataTrackingItemBinding

class DataTrackingView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated and attached during construction, so the binding exists before setModel is called.
     */
    val binding: DataTrackingItemBinding = DataTrackingItemBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Stays empty until setModel or the key setter assigns it.
     */
    private var trackingKey: String = ""

    var key: String
        get() = trackingKey
        set(value) {
            trackingKey = value
        }

    /**
     * Reads the live checkbox, so the value follows the user's toggles rather than the model's
     * initial isChecked.
     */
    val isChecked: Boolean
        get() = binding.checkBox.isChecked

    fun setModel(model: DataTrackingItem) {
        trackingKey = model.key
        binding.title.text = model.title
        binding.description.text = model.description
        // A disabled checkbox also loses focusability, so keyboard focus skips it.
        binding.checkBox.isEnabled = model.isEnabled
        binding.checkBox.isFocusable = model.isEnabled
        binding.checkBox.isChecked = model.isChecked
    }

    class DataTrackingItem(val key: String, val title: String, val description: String, val isEnabled: Boolean, val isChecked: Boolean)
}
