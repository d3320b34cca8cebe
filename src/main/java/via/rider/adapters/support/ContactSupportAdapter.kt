/*
 * Shows the valid options of one ContactSupportItem as rows in a RecyclerView, one row per entry
 * of validOptions. Each row is filled in bind with a label, an icon and padding. A tap copies the
 * parent item's type onto the option and hands the option to the ActionClickListener. A null
 * validOptions gives an empty list, so binding never runs.
 */
package via.rider.adapters.support

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.adapters.support.SupportItemsAdapter.ActionClickListener
import via.rider.components.CustomTextView
import via.rider.frontend.entity.support.account.ContactSupportItem
import via.rider.frontend.entity.support.account.ContactSupportItemOption
import via.rider.frontend.entity.support.account.ContactSupportType
import via.rider.util.ImageLoader

class ContactSupportAdapter(
        private val context: Context,
        private val contactSupportItem: ContactSupportItem,
        private val onActionClickListener: ActionClickListener
) : RecyclerView.Adapter<ContactSupportAdapter.ContactSupportViewHolder>() {
    override fun onBindViewHolder(holder: ContactSupportViewHolder, position: Int) {
        // getItemCount returns zero when validOptions is null, so this lookup runs only with a
        // list; a position past its end would throw from get.
        val contactSupportItemOption = contactSupportItem.validOptions?.get(position)
        if (contactSupportItemOption != null) {
            holder.bind(contactSupportItemOption)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactSupportViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ContactSupportViewHolder(inflater, parent)
    }

    override fun getItemCount(): Int {
        val validOptions = contactSupportItem.validOptions
        // A null list counts as zero rows instead of failing.
        return when (validOptions) {
            null -> 0
            else -> validOptions.size
        }
    }

    inner class ContactSupportViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(
            inflater.inflate(R.layout.support_center_list_item, parent, false)
    ) {
        private val text: CustomTextView = itemView.findViewById(R.id.tvSupportItemText)
        private val icon: ImageView = itemView.findViewById(R.id.ivSupportItemIcon)
        private val topDivider: View = itemView.findViewById(R.id.supportItemTopDivider)
        private val container: View = itemView.findViewById(R.id.llSupportItemContainer)
        private val lineContainer: View = itemView.findViewById(R.id.supportItemLineContainer)
        /**
         * The click listener is replaced on each bind, so a recycled row reports the option it
         * shows now.
         */
        fun bind(contactSupportItemOption: ContactSupportItemOption) {
            text.text = getLabelText(contactSupportItemOption)
            TextViewCompat.setTextAppearance(text, R.style.TextAndroidBody1)
            context.resources?.let {
                // Sets side padding from spacer_24 and top and bottom padding from spacer_16, both
                // converted to pixels.
                lineContainer.setPadding(
                        it.getDimensionPixelSize(R.dimen.spacer_24), it.getDimensionPixelSize(R.dimen.spacer_16),
                        it.getDimensionPixelSize(R.dimen.spacer_24), it.getDimensionPixelSize(R.dimen.spacer_16)
                )
            }
            // The drawable passed beside iconUrl follows the parent item's type, not the option's.
            ImageLoader.loadImage(contactSupportItemOption.iconUrl, iconResource, icon)
            container.setOnClickListener { view: View -> onItemClick(contactSupportItemOption, this@ContactSupportAdapter, view) }
            // Rows after the first get a visible divider above them, while position 0 keeps the
            // divider as inflated.
            if (adapterPosition > 0) {
                topDivider.visibility = View.VISIBLE
            }
        }

        private fun onItemClick(contactSupportItemOption: ContactSupportItemOption, adapter: ContactSupportAdapter, view: View) {
            // The option takes the parent item's type before it reaches the listener, so the
            // listener can tell a call option from an email one.
            contactSupportItemOption.type = contactSupportItem.type
            adapter.onActionClickListener.onContactSupportOptionClick(contactSupportItemOption)
        }

        private val iconResource: Int
            get() = if (contactSupportItem.type === ContactSupportType.CALL) {
                R.drawable.ic_support_contact_default
            } else {
                R.drawable.ic_support_email
            }

        private fun getLabelText(contactSupportItemOption: ContactSupportItemOption): String {
            // A null or empty label falls back to a default chosen by the option's own type: CALL
            // gives the call-us label, and any other type gives the email-us label.
            if (TextUtils.isEmpty(contactSupportItemOption.label)) {
                return itemView.context.getString(
                        if (contactSupportItemOption.type === ContactSupportType.CALL) R.string.support_call_us_action_default_label
                        else R.string.support_email_us_action_default_label
                )
            }
            // This line is reached only with a non-null, non-empty label, so the assertion holds.
            return contactSupportItemOption.label!!
        }

    }

}
