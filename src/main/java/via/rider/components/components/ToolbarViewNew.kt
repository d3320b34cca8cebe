/*
 * Inflates the toolbar layout into itself and wires each button to read the current
 * ToolbarViewModel from the held LiveData at tap time. When the context is a LifecycleOwner,
 * setViewModel stores the LiveData and observes it with that lifecycle, hooking each delivered
 * model's property changes to refresh. refresh copies the model's visibility and WAV toggle state
 * onto the views, then redraws the profile chip from ProfileUtils' current persona and payment
 * method.
 */
package via.rider.components.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.Observable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.components.ToolbarProfilePaymentView
import via.rider.util.ProfileUtils
import via.rider.viewmodel.ToolbarViewModel

/**
 * The map screen's toolbar: shown while the machine is in a legacy state, as its
 * [ToolbarViewModel] says, and refreshed when the account changes. It holds the wheelchair toggle
 * and the profile-and-payment chip ([ToolbarProfilePaymentView]).
 */
class ToolbarViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var viewModelLiveData: MutableLiveData<ToolbarViewModel>? = null
    private val followViewModel = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) = refresh()
    }

    init {
        // attachToRoot true adds the layout's views as children of this view, which is why
        // findViewById finds them just below.
        LayoutInflater.from(context).inflate(R.layout.toolbar, this, true)
        // the drawer toggle: its tap asks the view model to open or close the side menu
        findViewById<View>(R.id.rlDrawerMenuButton).apply {
            visibility = VISIBLE
            setOnClickListener { viewModelLiveData?.value?.onDrawerToggleClicked(it) }
        }
        // the wheelchair (WAV) toggle: its tap asks for the confirmation
        findViewById<View>(R.id.btnWav).setOnClickListener { viewModelLiveData?.value?.onWavButtonClicked(it) }
        // the profile chip: its name or arrow switches the profile, its payment method opens the payment methods
        val switchProfile = OnClickListener { viewModelLiveData?.value?.onProfileSwitcherClicked() }
        findViewById<View>(R.id.tvProfileName).setOnClickListener(switchProfile)
        findViewById<View>(R.id.ivProfileSelector).setOnClickListener(switchProfile)
        findViewById<View>(R.id.llPaymentContainer).setOnClickListener { viewModelLiveData?.value?.onPaymentMethodClicked() }
    }

    fun getViewModelLiveData(): LiveData<ToolbarViewModel>? = viewModelLiveData

    fun setViewModel(liveData: MutableLiveData<ToolbarViewModel>?) {
        // The LiveData is stored before observing, so taps and refresh read from the new source at
        // once; a null LiveData leaves both doing nothing.
        viewModelLiveData = liveData
        val owner = context as? LifecycleOwner
        if (liveData != null && owner != null) {
            // Without a LifecycleOwner context nothing is observed, and the toolbar is redrawn
            // only by direct refresh calls.
            liveData.observe(owner) { viewModel ->
                // follows the view model's changes too (a profile switched, a state left)
                viewModel?.removeOnPropertyChangedCallback(followViewModel)
                viewModel?.addOnPropertyChangedCallback(followViewModel)
                refresh()
            }
        }
        // Draws the current value at once, before the lifecycle delivers it.
        refresh()
    }

    /** Reads the view model again: the toolbar shows only in the legacy states; the WAV toggle as the account has it. */
    fun refresh() {
        // With no LiveData or no value, the views keep whatever they already show.
        val viewModel = viewModelLiveData?.value ?: return
        visibility = viewModel.getLegacyVisibility()
        findViewById<ImageView>(R.id.btnWav).apply {
            visibility = viewModel.wavDisplayVisibility
            setImageResource(viewModel.wavToggleIcon)
            contentDescription = viewModel.wavTalkbackLabel
            isEnabled = viewModel.isWavToggleRequesting()
        }
        refreshProfilePayment(viewModel)
    }

    /** The current profile and the method it pays with, while the map is idle and the rider has profiles. */
    private fun refreshProfilePayment(viewModel: ToolbarViewModel) {
        val chip = findViewById<ToolbarProfilePaymentView>(R.id.toolbarProfilePayment)
        val persona = ProfileUtils.getCurrentPersona()
        // The chip shows only when all three hold: a profile type exists, the model is outside the
        // proposal state, and proposal visibility is VISIBLE. While the chip is hidden, its texts
        // are still refreshed below as long as a profile type exists.
        chip.visibility = if (persona?.personaType != null && !viewModel.isInProposalState()
            && viewModel.getProposalVisibility() == VISIBLE) VISIBLE else GONE
        // Without a profile type the chip has just been hidden, and its texts are left as they
        // were.
        if (persona?.personaType == null) return
        chip.findViewById<TextView>(R.id.tvProfileName).setText(persona.personaType!!.textId)
        if (ProfileUtils.hasSingleProfile()) chip.applySingleProfileLayout() else chip.applyMultiProfileLayout()
        val method = ProfileUtils.getPaymentMethodDisplayName(ProfileUtils.getCurrentPaymentMethodDetails())
        chip.setPaymentMethodText(method, false)
        chip.showPaymentMethod(false, method)
    }

    /** The toolbar's height in the proposal layout: its measured height, else the action bar's. */
    fun getHeightForProposal(): Int {
        // Before the first measure the height is 0, so the theme's action bar size stands in.
        if (measuredHeight > 0) {
            return measuredHeight
        }
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // Example: an actionBarSize of 56dp on a density-2 screen gives 112 px; a theme
            // without the attribute gives 0.
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        } else {
            0
        }
    }
}
