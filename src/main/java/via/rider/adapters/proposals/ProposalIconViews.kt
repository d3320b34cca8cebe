/*
 * Shows a resolved proposal icon in one of two views, hiding the other so that exactly one is
 * visible. A static drawable goes into the ImageView and an animated icon goes into the Lottie
 * view. An animated icon whose isAnimated() returns false is shown as its static image in the
 * ImageView instead.
 */
package via.rider.adapters.proposals

import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import via.rider.components.styles.AnimatedProposalIcon
import via.rider.components.styles.ProposalIcon
import via.rider.components.styles.ProposalIconDrawable

/**
 * Binds either a static image or a Lottie asset depending on the resolved
 * proposal icon, and optionally applies selection styling for static icons.
 */
fun bindProposalIcon(
    proposalIcon: ProposalIcon,
    imageView: ImageView,
    animationView: LottieAnimationView,
    isSelected: Boolean = false,
) {
    // Any other ProposalIcon subtype falls to the else branch and leaves both views and their
    // visibility unchanged.
    when (proposalIcon) {
        is ProposalIconDrawable -> {
            imageView.setImageResource(proposalIcon.resourceId())
            if (isSelected) {
                imageView.isSelected = true
            }
            imageView.visibility = View.VISIBLE
            animationView.visibility = View.GONE
        }

        is AnimatedProposalIcon -> {
            if (proposalIcon.isAnimated()) {
                // The animation resource is set before playAnimation so that playback starts on
                // the newly loaded asset.
                animationView.setAnimation(proposalIcon.animationResId())
                animationView.playAnimation()
                animationView.visibility = View.VISIBLE
                imageView.visibility = View.GONE
            } else {
                imageView.setImageResource(proposalIcon.imageResId())
                if (isSelected) {
                    imageView.isSelected = true
                }
                imageView.visibility = View.VISIBLE
                animationView.visibility = View.GONE
            }
        }

        else -> Unit
    }
}
