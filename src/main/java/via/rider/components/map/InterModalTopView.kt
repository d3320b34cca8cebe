/*
 * Shows an inter-modal banner whose title comes from InterModalData and which posts an
 * InterModalClickEvent on the application event bus when tapped. setOnClickListener swaps a null
 * listener for the internal one, so the init call installs that default.
 */
package via.rider.components.map

import android.content.Context
import android.util.AttributeSet
import android.view.View
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.eventbus.event.InterModalClickEvent
import via.rider.frontend.entity.intermodal.InterModalData

class InterModalTopView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLayoutView(context, attrs, defStyleAttr) {

    private var interModalData: InterModalData? = null

    init {
        setOnClickListener(null)
    }

    @Override
    override fun getLayoutResourceId(): Int {
        return R.layout.inter_modal_top_layout
    }

    private fun postEvent(event: Any) {
        ViaRiderApplication.getInstance().eventBus.post(event)
    }

    /**
     * Nothing is posted until setInterModalData has stored non-null data.
     */
    private fun onClick(view: View) {
        interModalData?.let {
            postEvent(InterModalClickEvent(it))
        }
    }

    fun setInterModalData(interModalData: InterModalData?) {
        this.interModalData = interModalData

        // Null data clears the stored value, so clicks stop posting, but the title keeps its last
        // text.
        if (interModalData != null) {
            findViewById<CustomTextView>(ViewIds.interModalTitle).text = interModalData.title
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l ?: OnClickListener { v -> onClick(v) })
    }
}
