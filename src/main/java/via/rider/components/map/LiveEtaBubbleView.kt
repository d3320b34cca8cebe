/*
 * Inflates the live-ETA bubble layout into itself through data binding and passes the given view
 * model to the binding.
 */
package via.rider.components.map

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import maacom.saptco.R
import via.rider.databinding.LiveEtaBubbleBinding
import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel

@SuppressLint("ViewConstructor")
class LiveEtaBubbleView(
    activity: AppCompatActivity,
    viewModel: PublicTransportVehicleLiveRouteViewModel
) : RelativeLayout(activity) {

    private val binding: LiveEtaBubbleBinding = DataBindingUtil.inflate(
        LayoutInflater.from(context),
        R.layout.bubble_live_eta_window,
        this,
        true
    )

    init {
        binding.viewModel = viewModel
        // The activity as lifecycle owner lets any LiveData the layout binds refresh the views.
        binding.lifecycleOwner = activity
    }
}
