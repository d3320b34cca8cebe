/*
 * Lists the links of a ContactSupportLegalItems as rows built from the same support list layout,
 * each with a label, an icon and a spoken description. A tap passes the link to the
 * ActionClickListener through onLegalLinkClick.
 */
package via.rider.adapters.support

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.adapters.support.SupportItemsAdapter.ActionClickListener
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLink
import via.rider.frontend.entity.support.account.ContactSupportLegalItems
import via.rider.util.ImageLoader

class LegalLinksAdapter(
        context: Context,
        private val legalItems: ContactSupportLegalItems,
        private val onActionClickListener: ActionClickListener
) : RecyclerView.Adapter<LegalLinksAdapter.LegalLinksViewHolder>() {
    override fun onBindViewHolder(holder: LegalLinksViewHolder, position: Int) {
        // Uses the same non-null assertion on links as getItemCount.
        holder.bind(legalItems.links!![position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegalLinksViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return LegalLinksViewHolder(inflater, parent)
    }

    /**
     * links must be non-null, or this count throws a NullPointerException before any row is bound.
     */
    override fun getItemCount(): Int {
        return legalItems.links!!.size
    }

    inner class LegalLinksViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.support_center_list_item, parent, false)
    ) {
        private val text: CustomTextView = itemView.findViewById(R.id.tvSupportItemText)
        private val icon: ImageView = itemView.findViewById(R.id.ivSupportItemIcon)
        private val container: View = itemView.findViewById(R.id.llSupportItemContainer)
        private val lineContainer: View = itemView.findViewById(R.id.supportItemLineContainer)
        fun bind(contactSupportLegalItemLink: ContactSupportLegalItemLink) {
            text.text = contactSupportLegalItemLink.label
            // The legal default drawable goes to ImageLoader together with the link's iconUrl.
            ImageLoader.loadImage(contactSupportLegalItemLink.iconUrl, R.drawable.ic_support_legal_default, icon)
            // The listener is set again on each bind, so a recycled row reports its current link.
            container.setOnClickListener { view: View -> onLinkClick(this@LegalLinksAdapter, contactSupportLegalItemLink, view) }
            // Reads text.text after it was set above, so the description wraps the link label in
            // the talkback_link format string.
            text.contentDescription = text.context.getString(R.string.talkback_link, text.text)
        }

        private fun onLinkClick(adapter: LegalLinksAdapter, link: ContactSupportLegalItemLink, view: View) {
            adapter.onActionClickListener.onLegalLinkClick(link)
        }

    }

}
