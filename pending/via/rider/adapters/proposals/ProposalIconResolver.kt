/*
 * Maps a proposal container to the icon shown for it. It checks isWav first, then branches on the
 * ride supplier, and within each supplier on proposal flags and the proposal type string. Every
 * path returns an icon: a missing container or proposal, a null supplier, or a supplier with no
 * branch all end in the default VIA_PROPOSAL icon. Only the VIA and FLEX branch consults
 * ProposalIconHelper, which can supply an icon for the type string before the fixed fallbacks are
 * tried.
 */
package via.rider.adapters.proposals

import android.content.Context
import via.rider.components.styles.ProposalIcon
import via.rider.components.styles.ProposalStyle
import via.rider.frontend.entity.ride.ProposalContainer
import via.rider.frontend.entity.ride.RideSupplier
import via.rider.util.ProposalIconHelper

/**
 * Chooses the proposal icon from the ride supplier and proposal metadata,
 * falling back to the default VIA icon.
 */
fun resolveProposalIcon(
    context: Context,
    proposalContainer: ProposalContainer?,
): ProposalIcon {
    // Both nulls are checked up front so that every later read of proposalContainer.proposal can
    // rely on it being present.
    if (proposalContainer == null || proposalContainer.proposal == null) {
        return ProposalStyle.SuggestedProposalStyle.VIA_PROPOSAL.getProposalIcon()
    }

    val proposalType = proposalContainer.proposal.proposalType
    val rideSupplier = proposalContainer.rideSupplier

    // isWav takes precedence over every supplier, so a container that returns true here never
    // reaches the supplier branches below.
    if (proposalContainer.isWav()) {
        return ProposalStyle.SuggestedProposalStyle.VIA_WAV_PROPOSAL.getProposalIcon()
    }

    if (rideSupplier != null) {
        when (rideSupplier) {
            RideSupplier.SHARED_TAXI -> return if (proposalContainer.proposal.isSharedTaxiBeta()) {
                ProposalStyle.SuggestedProposalStyle.SHARED_TAXI_PROPOSAL_BETA.getProposalIcon()
            } else {
                ProposalStyle.SuggestedProposalStyle.SHARED_TAXI_PROPOSAL.getProposalIcon()
            }

            RideSupplier.AUTONOMOUS_VEHICLE -> return ProposalStyle.SuggestedProposalStyle.AUTONOMOUS_VEHICLE_PROPOSAL.getProposalIcon()

            RideSupplier.VIA_PRIVATE -> return if (proposalContainer.proposal.isNew) {
                ProposalStyle.SuggestedProposalStyle.VIA_PRIVATE_PROPOSAL_BETA.getProposalIcon()
            } else {
                ProposalStyle.SuggestedProposalStyle.VIA_PRIVATE_PROPOSAL.getProposalIcon()
            }

            RideSupplier.PUBLIC_TRANSPORT -> return if ("multi_leg_public_transportation" == proposalType) {
                ProposalStyle.SuggestedProposalStyle.PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL.getProposalIcon()
            } else {
                ProposalStyle.SuggestedProposalStyle.PUBLIC_TRANSPORT_PROPOSAL.getProposalIcon()
            }

            RideSupplier.VIA_EXPRESS -> {
                // Airport express is checked before the new and highway flags, so it overrides
                // both of them for VIA_EXPRESS.
                if (proposalContainer.isAirportExpress()) {
                    return ProposalStyle.SuggestedProposalStyle.AIRPORT_EXPRESS_PROPOSAL.getProposalIcon()
                }
                if (proposalContainer.proposal.isNew()) {
                    // Only an explicit false from isHighWay picks the non-highway icon, and both
                    // null and true pick the _HWY variant. For example, a new VIA_EXPRESS proposal
                    // whose isHighWay() returns null gets VIA_EXPRESS_PROPOSAL_BETA_HWY.
                    return if (proposalContainer.proposal.isHighWay() != null && proposalContainer.proposal.isHighWay() == false) {
                        ProposalStyle.SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL_BETA.getProposalIcon()
                    } else {
                        ProposalStyle.SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL_BETA_HWY.getProposalIcon()
                    }
                }
                return if (proposalContainer.proposal.isHighWay() != null && proposalContainer.proposal.isHighWay() == false) {
                    ProposalStyle.SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL.getProposalIcon()
                } else {
                    ProposalStyle.SuggestedProposalStyle.VIA_EXPRESS_PROPOSAL_HWY.getProposalIcon()
                }
            }

            RideSupplier.VIA, RideSupplier.FLEX -> {
                // The order of checks matters here. The multi_providers type string beats the
                // helper lookup, and the helper beats the airport, booking-confirmation and
                // low-emission checks. A type for which the helper returns null drops through to
                // those fallbacks in that order.
                if ("multi_providers" == proposalType) {
                    return ProposalStyle.SuggestedProposalStyle.MULTI_PROVIDERS_PROPOSAL.getProposalIcon()
                }
                val resolvedIcon = ProposalIconHelper.proposalIconFor(context, proposalType)
                if (resolvedIcon != null) {
                    return resolvedIcon
                }
                if (proposalContainer.isAirportExpress()) {
                    return ProposalStyle.SuggestedProposalStyle.AIRPORT_EXPRESS_PROPOSAL.getProposalIcon()
                }
                if (proposalContainer.proposal.rideInfo.shouldShowBookingConfirmation) {
                    return ProposalStyle.SuggestedProposalStyle.VIA_SHARED_PROPOSAL.getProposalIcon()
                }
                if (proposalContainer.proposal.isLowEmission()) {
                    return ProposalStyle.SuggestedProposalStyle.EVIA_PROPOSAL.getProposalIcon()
                }
                return ProposalStyle.SuggestedProposalStyle.VIA_PROPOSAL.getProposalIcon()
            }

            else -> Unit
        }
    }

    // This is reached only for a null supplier or for one without a branch above, because every
    // listed branch returns.
    return ProposalStyle.SuggestedProposalStyle.VIA_PROPOSAL.getProposalIcon()
}
