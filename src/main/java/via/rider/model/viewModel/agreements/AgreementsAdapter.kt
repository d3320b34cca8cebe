/*
 * Shows each agreement as a row of styled text plus a checkbox, and forwards taps and check
 * changes to an AgreementListener. The adapter reads rows straight from the list it was given, by
 * position. Each bind copies the item's text, check state and tint into a possibly recycled row
 * and replaces the row's listeners, so nothing from a previous item carries over.
 */
package via.rider.model.viewModel.agreements

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData

class AgreementsAdapter(
    private val items: List<AgreementDetailsUiData>,
    @param:ColorInt private val hyperlinkColor: Int,
    val listener: AgreementListener
) : RecyclerView.Adapter<AgreementsAdapter.AgreementViewHolder>() {

    /**
     * Callbacks the adapter forwards: a tap on the text, and each checkbox change with its new
     * value.
     */
    interface AgreementListener {
        fun onAgreementDetailsClick(agreementDetails: AgreementDetailsUiData)
        fun onAgreementChecked(agreementDetails: AgreementDetailsUiData, checked: Boolean)
    }

    class AgreementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text = itemView.findViewById<TextView>(R.id.agreementItemText)
        val checkBox = itemView.findViewById<CheckBox>(R.id.agreementItemCheckbox)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): AgreementViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.agreement_item, viewGroup, false)
        return AgreementViewHolder(view)
    }

    override fun onBindViewHolder(holder: AgreementViewHolder, position: Int) {
        val agreement = items[position]

        // The SPANNABLE buffer type keeps the color and bold spans from buildLinkedText in the
        // view.
        holder.text.setText(
            agreement.buildLinkedText(hyperlinkColor),
            TextView.BufferType.SPANNABLE
        )

        // The whole text view reacts to a tap, not only the hyperlink ranges.
        holder.text.setOnClickListener { listener.onAgreementDetailsClick(agreement) }
        holder.text.contentDescription = agreement.agreementDetails?.title
        // The checkbox is described by the full joined agreement text, while the text view uses
        // the title.
        holder.checkBox.contentDescription = agreement.agreementText

        // Clearing the old listener first matters for recycled rows: setting isChecked would
        // otherwise fire the previous item's listener and report a change for the wrong agreement.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = agreement.isChecked
        holder.checkBox.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // Checking switches the tint to black; unchecking leaves the current tint.
                holder.checkBox.buttonTintList = ColorStateList.valueOf(Color.BLACK)
            }
            listener.onAgreementChecked(agreement, checked)
        }
        // Set on every bind, so each row starts from the item's checkboxColor; this does not fire
        // the check listener.
        holder.checkBox.buttonTintList = ColorStateList.valueOf(agreement.checkboxColor)
    }

    override fun getItemCount(): Int {
        return items.size
    }


}
