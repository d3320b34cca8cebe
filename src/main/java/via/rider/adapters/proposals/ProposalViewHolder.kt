/*
 * Base holder that looks up the Lottie view and the static icon view once, at construction, and
 * routes bindIcon to bindProposalIcon without selection styling. Each subclass layout must contain
 * both view ids, or assigning the lookups to these non-null fields fails when the holder is built.
 */
package via.rider.adapters.proposals

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import maacom.saptco.R
import via.rider.components.styles.ProposalIcon

/**
 * Shared base holder for concrete proposal rows. It centralizes icon binding.
 */
abstract class ProposalViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView), ProposalIconBindable {
    @JvmField
    val lottieIcon: LottieAnimationView = itemView.findViewById(R.id.lottieProposalIcon)

    @JvmField
    val icon: ImageView = itemView.findViewById(R.id.ivProposalIcon)

    override fun bindIcon(proposalIcon: ProposalIcon) {
        bindProposalIcon(proposalIcon, icon, lottieIcon)
    }
}
