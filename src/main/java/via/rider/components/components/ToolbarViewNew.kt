package via.rider.components.components

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import maacom.saptco.R
import via.rider.viewmodel.ToolbarViewModel

/**
 * The map screen's toolbar: shown while the machine is in a legacy state, as its
 * [ToolbarViewModel] says, and refreshed when the account changes.
 */
class ToolbarViewNew @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var viewModelLiveData: MutableLiveData<ToolbarViewModel>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.toolbar, this, true)
        // the drawer toggle: its tap asks the view model to open or close the side menu
        findViewById<View>(R.id.rlDrawerMenuButton).apply {
            visibility = VISIBLE
            setOnClickListener { viewModelLiveData?.value?.onDrawerToggleClicked(it) }
        }
        // the wheelchair (WAV) toggle: its tap asks for the confirmation
        findViewById<View>(R.id.btnWav).setOnClickListener { viewModelLiveData?.value?.onWavButtonClicked(it) }
    }

    fun getViewModelLiveData(): LiveData<ToolbarViewModel>? = viewModelLiveData

    fun setViewModel(liveData: MutableLiveData<ToolbarViewModel>?) {
        viewModelLiveData = liveData
        val owner = context as? LifecycleOwner
        if (liveData != null && owner != null) {
            liveData.observe(owner) { refresh() }
        }
        refresh()
    }

    /** Reads the view model again: the toolbar shows only in the legacy states; the WAV toggle as the account has it. */
    fun refresh() {
        val viewModel = viewModelLiveData?.value ?: return
        visibility = viewModel.getLegacyVisibility()
        findViewById<ImageView>(R.id.btnWav).apply {
            visibility = viewModel.wavDisplayVisibility
            setImageResource(viewModel.wavToggleIcon)
            contentDescription = viewModel.wavTalkbackLabel
            isEnabled = viewModel.isWavToggleRequesting()
        }
    }

    /** The toolbar's height in the proposal layout: its measured height, else the action bar's. */
    fun getHeightForProposal(): Int {
        if (measuredHeight > 0) {
            return measuredHeight
        }
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
        } else {
            0
        }
    }
}
