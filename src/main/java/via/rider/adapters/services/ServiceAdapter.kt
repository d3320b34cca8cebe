/*
 * Renders a fixed list of sub-services as rows, one per list entry. Each row shows the service's
 * display name and, when the service has a description, an info icon that opens a dialog with that
 * text. The adapter holds both the list and the host activity. onBindViewHolder passes the entry
 * at the row's position to the inner holder's bind, which uses the activity as the dialog's
 * context.
 */
package via.rider.adapters.services

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.activities.BaseViaRiderActivity
import via.rider.components.CustomTextView
import via.rider.frontend.entity.rider.services.SubServiceModel
import via.rider.util.DialogUtils

/**
 * RecyclerView adapter for displaying active service models with informational dialogs.
 */
class ServiceAdapter(
    private val activity: BaseViaRiderActivity,
    private val activeSubServices: List<SubServiceModel>,
) : RecyclerView.Adapter<ServiceAdapter.ServiceViewHolder>() {

    override fun onBindViewHolder(holder: ServiceViewHolder, position: Int) {
        holder.bind(activeSubServices[position])
    }

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ServiceViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        return activeSubServices.size
    }

    /**
     * The holder is declared inner so that bind can reach the adapter's activity. The row is
     * inflated with attachToRoot false because RecyclerView attaches the view itself.
     */
    @Suppress("WeakerAccess")
    inner class ServiceViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
        RecyclerView.ViewHolder(
            inflater.inflate(
                R.layout.view_active_service_field,
                parent,
                false,
            ),
        ) {
        private val nameView: CustomTextView = itemView.findViewById(R.id.tvServiceName)
        private val infoIcon: ImageView = itemView.findViewById(R.id.ivServiceInfo)

        /**
         * Binds service display name and optional info dialog to this row.
         *
         * @param activeSubService service to render
         */
        fun bind(activeSubService: SubServiceModel) {
            nameView.text = activeSubService.display_name
            // TextUtils.isEmpty treats both a null and an empty description as missing. INVISIBLE,
            // rather than GONE, keeps the icon's space in the row layout.
            if (TextUtils.isEmpty(activeSubService.description)) {
                infoIcon.visibility = View.INVISIBLE
            } else {
                infoIcon.contentDescription = activeSubService.description
                // The listener captures this row's service, so the dialog shows the description of
                // the entry most recently bound to this holder.
                infoIcon.setOnClickListener {
                    DialogUtils.showInfoDialog(
                        activity,
                        activeSubService.description,
                    )
                }
                infoIcon.visibility = View.VISIBLE
            }
        }
    }
}
