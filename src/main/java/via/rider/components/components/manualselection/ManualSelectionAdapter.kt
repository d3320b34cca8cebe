/*
 * Rows are inflated from manual_selection_item_layout, and each row is bound to one RideLocation
 * whose label fills the row text. setItems swaps the whole backing list and asks for a full
 * rebind. The click handler on each row's root reads the listener only when tapped, so the
 * listener can be set before or after the items. With no listener set, taps are dropped.
 */
package via.rider.components.components.manualselection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.ride.RideLocation
import via.rider.infra.logging.ViaLogger

// RecyclerView adapter that renders whitelist entries and forwards taps to whoever set the listener.
class ManualSelectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: OnManualSelectionItemSelectedListener? = null
    /**
     * The adapter owns this list. setItems copies the given entries in, so later changes to the
     * caller's list do not show until setItems is called again.
     */
    private val items = ArrayList<RideLocation>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val manualSelectionView = LayoutInflater.from(parent.context).inflate(
            R.layout.manual_selection_item_layout,
            parent,
            false
        )

        return ManualSelectionViewHolder(manualSelectionView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        ((holder as ManualSelectionViewHolder)).label.text= item.label
        ((holder as ManualSelectionViewHolder)).layout.setOnClickListener { view: View -> this.notifyItemSelected(item, view) }
    }

    fun setItems(manualSelectionWhitelistItems: List<RideLocation>) {
        logger.debug("setItems $manualSelectionWhitelistItems")
        items.clear()
        items.addAll(manualSelectionWhitelistItems)
        notifyDataSetChanged()
    }

    fun setOnManualSelectionItemSelectedListener(onManualSelectionItemSelectedListener: OnManualSelectionItemSelectedListener) {
        listener = onManualSelectionItemSelectedListener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun notifyItemSelected(item: RideLocation, view: View) {
        listener?.onItemSelected(item)
    }

    class ManualSelectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label: TextView
        val layout: View

        init {
            layout = itemView.findViewById<LinearLayout>(ViewIds.llManualSelectionItemRoot)
            label = itemView.findViewById<CustomTextView>(ViewIds.tvLabel)
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(ManualSelectionAdapter::class.java)
    }
}
