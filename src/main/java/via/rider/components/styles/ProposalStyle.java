/*
 * Groups two enums that map proposal kinds to resources. ConfirmProposalButtonStyle gives the
 * confirm button's string id, and SuggestedProposalStyle gives the icon drawable of a suggested
 * proposal. The outer class holds no state and cannot be instantiated, so the enums are its only
 * use.
 */
package via.rider.components.styles;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import maacom.saptco.R;

/**
 * How a ride proposal looks: the text of its confirm button and the icon of each kind of suggested
 * proposal.
 */
public final class ProposalStyle {
    private ProposalStyle() {
    }

    /**
     * Each constant carries its button text id as a public final field, read directly without a
     * getter.
     */
    public enum ConfirmProposalButtonStyle {
        VIA_PROPOSAL(R.string.confirm_proposal_book),
        VIA_SHARED_PROPOSAL(R.string.confirm_proposal_book_shared),
        SHARED_TAXI_PROPOSAL(R.string.confirm_proposal_book_shared_taxi),
        PREBOOKED_PROPOSAL(R.string.confirm_proposal_prebook);

        @StringRes
        public final int textId;

        ConfirmProposalButtonStyle(@StringRes int textId) {
            this.textId = textId;
        }
    }

    /**
     * Many kinds share one drawable, so the icon alone does not tell them apart. A new kind needs
     * its own constant here with an explicit drawable id.
     */
    public enum SuggestedProposalStyle {
        /**
         * Every Via ride kind, including the beta, express, highway, private, WAV, airport and
         * autonomous ones, shows ic_proposal_via.
         */
        VIA_PROPOSAL(R.drawable.ic_proposal_via),
        VIA_SHARED_PROPOSAL(R.drawable.ic_proposal_via),
        VIA_WAV_PROPOSAL(R.drawable.ic_proposal_via),
        VIA_PRIVATE_PROPOSAL(R.drawable.ic_proposal_via),
        VIA_PRIVATE_PROPOSAL_BETA(R.drawable.ic_proposal_via),
        VIA_EXPRESS_PROPOSAL(R.drawable.ic_proposal_via),
        VIA_EXPRESS_PROPOSAL_BETA(R.drawable.ic_proposal_via),
        VIA_EXPRESS_PROPOSAL_HWY(R.drawable.ic_proposal_via),
        VIA_EXPRESS_PROPOSAL_BETA_HWY(R.drawable.ic_proposal_via),
        EVIA_PROPOSAL(R.drawable.ic_proposal_via),
        AIRPORT_EXPRESS_PROPOSAL(R.drawable.ic_proposal_via),
        AUTONOMOUS_VEHICLE_PROPOSAL(R.drawable.ic_proposal_via),
        /**
         * Both shared-taxi kinds, beta or not, use the taxi icon.
         */
        SHARED_TAXI_PROPOSAL(R.drawable.ic_proposal_taxi),
        SHARED_TAXI_PROPOSAL_BETA(R.drawable.ic_proposal_taxi),
        MULTI_PROVIDERS_PROPOSAL(R.drawable.ic_proposal_multi_providers),
        /**
         * Single-leg public transport shows the bus icon, and multi-leg shows the train icon.
         */
        PUBLIC_TRANSPORT_PROPOSAL(R.drawable.ic_multileg_bus),
        PUBLIC_TRANSPORT_MULTI_LEG_PROPOSAL(R.drawable.ic_multileg_train);

        @DrawableRes
        private final int proposalIcon;

        SuggestedProposalStyle(@DrawableRes int proposalIcon) {
            this.proposalIcon = proposalIcon;
        }

        @DrawableRes
        public int getProposalIcon() {
            return proposalIcon;
        }
    }
}
