/*
 * Binds the counter's layout to the addresses view model's live data. It also mirrors the model's
 * addExtraPassengerVisibility onto this whole view, once when bound and again on each property
 * change.
 */
package via.rider.components.passengers

import android.content.Context
import android.util.AttributeSet
import androidx.databinding.Observable
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.databinding.PassengersBubbleBinding
import via.rider.viewmodel.AddressesViewModel
import via.smvvm.BaseViewModelView

/**
 * The passenger counter of the pickup / dropoff sheet (layout add_remove_passengers_layout): a minus
 * button, the count and a plus button, bound to the addresses view model. Its taps go to the state
 * machine (ClickIdleAddPassengerEvent / ClickIdleRemovePassengerEvent), which keeps the count or opens
 * the passenger types picker. The counter shows while the view model says so (a collapsed sheet), and
 * follows each change of it, as its bubble does.
 */
class AddRemovePassengersView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseViewModelView<PassengersBubbleBinding, AddressesViewModel>(context, attrs, defStyleAttr) {

    override fun getLayoutResourceId(): Int = R.layout.add_remove_passengers_layout

    /**
     * Fires for any property change of the model, not only visibility, and reapplies the current
     * value. The sender is cast, so it must be registered only on an AddressesViewModel.
     */
    private val followVisibility = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            visibility = (sender as AddressesViewModel).addExtraPassengerVisibility
        }
    }

    override fun bindViewModel(viewModelLiveData: MutableLiveData<AddressesViewModel>) {
        binding.setLiveData(viewModelLiveData)
    }

    override fun onViewModelBound(viewModel: AddressesViewModel?) {
        // Removing before adding keeps a single registration when the same model is bound again.
        viewModel?.removeOnPropertyChangedCallback(followVisibility)
        viewModel?.addOnPropertyChangedCallback(followVisibility)
        // Applies the value at once, since the callback runs only on later changes; a null model
        // leaves the visibility alone.
        viewModel?.let { visibility = it.addExtraPassengerVisibility }
    }
}
