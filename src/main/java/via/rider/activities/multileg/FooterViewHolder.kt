/*
 * Fills the footer row of the route list with the requested title view it inherits from the header
 * holder, up to three price rows and a disclaimer. The adapter calls bindPrices and setDisclaimer
 * on each bind. Each price row is a group found once here, while its title, amount and description
 * children are looked up again on every bind.
 */
package via.rider.activities.multileg

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import maacom.saptco.R
import via.rider.ViewIds
import via.rider.components.CustomTextView
import via.rider.frontend.entity.directions.TripPrice
import via.rider.util.TextDisplayUtils

class FooterViewHolder(itemView: View) : RouteLegAdapter.HeaderViewHolder(itemView) {
    private val firstPriceGroup: ViewGroup = itemView.findViewById(ViewIds.llFirstPrice)
    private val secondPriceGroup: ViewGroup = itemView.findViewById(ViewIds.llSecondPrice)
    private val thirdPriceGroup: ViewGroup = itemView.findViewById(ViewIds.llThirdPrice)

    private val disclaimerView: CustomTextView = itemView.findViewById(ViewIds.tvDisclaimer)

    fun setDisclaimer(disclaimer: String?) {
        TextDisplayUtils.setTextOrHide(disclaimer, disclaimerView)
    }

    /**
     * Matches prices to groups by index: price 0 goes to the first group, 1 to the second and 2 to
     * the third. A null or empty list returns before any group is touched.
     */
    fun bindPrices(tripPrices: List<TripPrice>?) {
        val priceLayouts =
            listOf(firstPriceGroup, secondPriceGroup, thirdPriceGroup)

        if (tripPrices.isNullOrEmpty()) return

        tripPrices.forEachIndexed { i, price ->
            val label = price.label
            val value = price.price
            val priceLayout = priceLayouts[i]

            // A price missing either its label or its amount hides its whole group rather than
            // showing half a row.
            if (label.isNullOrEmpty() || value.isNullOrEmpty()) {
                priceLayout.isVisible = false
            } else {
                priceLayout.isVisible = true
                val priceTitleTextView: TextView =
                    priceLayout.findViewById(R.id.tvPriceTitle)
                val priceSubTitleTextView: CustomTextView =
                    priceLayout.findViewById(R.id.tvPriceSubtitle)
                val priceDescriptionTextView: CustomTextView =
                    priceLayout.findViewById(R.id.tvPriceDescription)

                priceTitleTextView.text = price.label
                priceSubTitleTextView.text = price.price

                // first price is the total amount, make it bold
                if (i == 0) {
                    // Both branches set the style and typeface explicitly because the holder is
                    // reused, so a row once styled as the total must be reset when it later shows
                    // an ordinary price. The typeface is applied after the text appearance, so it
                    // is the last one set.
                    TextViewCompat.setTextAppearance(
                        priceSubTitleTextView,
                        R.style.multi_leg_list_total_price_text_style
                    )
                    priceSubTitleTextView.applyTypeface(priceSubTitleTextView.context.getString(R.string.typeface_bold))
                } else {
                    TextViewCompat.setTextAppearance(
                        priceSubTitleTextView,
                        R.style.multi_leg_list_price_text_style
                    )
                    priceSubTitleTextView.applyTypeface(priceSubTitleTextView.context.getString(R.string.typeface_regular))
                }

                TextDisplayUtils.setTextOrHide(price.description, priceDescriptionTextView)
            }
        }
    }
}
