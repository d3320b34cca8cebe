package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.viewmodel.AddressesViewModel

/**
 * The passenger counter of the pickup / dropoff sheet: a minus button, the count and a plus button.
 * The count stays between one and the allowed maximum, and each change is told to the listener.
 */
class AddRemovePassengersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun interface OnPassengersCountChangeListener {
        fun onPassengersCountChanged(count: Int)
    }

    private val removeButton = ImageButton(context)
    private val addButton = ImageButton(context)
    private val countText = TextView(context)

    var maxPassengers: Int = 1
        set(value) {
            field = value.coerceAtLeast(MIN_PASSENGERS)
            if (passengersCount > field) passengersCount = field else refresh()
        }

    var passengersCount: Int = MIN_PASSENGERS
        set(value) {
            val bounded = value.coerceIn(MIN_PASSENGERS, maxPassengers)
            val changed = bounded != field
            field = bounded
            refresh()
            if (changed) listener?.onPassengersCountChanged(bounded)
        }

    var listener: OnPassengersCountChangeListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        removeButton.setImageResource(android.R.drawable.ic_media_previous)
        removeButton.contentDescription = context.getString(R.string.remove_passenger_description)
        addButton.setImageResource(android.R.drawable.ic_media_next)
        addButton.contentDescription = context.getString(R.string.add_passenger_description)
        countText.gravity = Gravity.CENTER
        addView(removeButton)
        addView(countText)
        addView(addButton)
        removeButton.setOnClickListener { passengersCount -= 1 }
        addButton.setOnClickListener { passengersCount += 1 }
        refresh()
    }

    /** The addresses view model's live data this counter follows, or null before setViewModel. */
    var viewModelLiveData: MutableLiveData<AddressesViewModel>? = null
        private set

    /** Follows the addresses view model: the count shown is the one it holds. */
    fun setViewModel(liveData: MutableLiveData<AddressesViewModel>?) {
        viewModelLiveData = liveData
        val viewModel = liveData?.value ?: return
        val count = viewModel.getPassengersCount()
        if (count > maxPassengers) maxPassengers = count
        passengersCount = count
    }

    private fun refresh() {
        countText.text = passengersCount.toString()
        removeButton.isEnabled = passengersCount > MIN_PASSENGERS
        addButton.isEnabled = passengersCount < maxPassengers
    }

    companion object {
        const val MIN_PASSENGERS = 1
    }
}
