/*
 * Holds the disclaimer row's text view, looked up once by its id when the holder is created.
 */
package via.rider.adapters.proposals

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import maacom.saptco.R
import via.rider.components.CustomTextView

class DisclaimerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    val disclaimerText: CustomTextView

    init {
        disclaimerText = itemView.findViewById(R.id.tvDisclaimer)
    }
}
