/*
 * Controls the suggested-proposal panel. Hiding it resets the panel and announces the hide on the
 * event bus. When an account loads, the payment spinner stops, the account is stored and the
 * payment view is refreshed. A static helper builds the spoken accessibility announcement for a
 * selected proposal. On the main thread, the view listens for the spinner-animation-end event and
 * then reposts any proposal event it holds.
 */
package via.rider.controllers;

import java.math.BigDecimal;

import maacom.saptco.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import via.rider.ViaRiderApplication;
import via.rider.components.map.SuggestedProposalView;
import via.rider.eventbus.event.SuggestedProposalHideEvent;
import via.rider.eventbus.event.ProposalPayloadHelper;
import via.rider.eventbus.event.ConfirmProposalEvent2;
import via.rider.eventbus.event.SetProposalEvent;
import via.rider.frontend.entity.ride.RideTask;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.CalculationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.controller.AccountCallback;

public class ProposalRideView extends RideView<SuggestedProposalView> implements AccountCallback {

    private static final ViaLogger logger = ViaLogger.getLogger(ProposalRideView.class);
    /**
     * Proposal event that is reposted when the spinner animation ends; while it is null, that end
     * event does nothing.
     */
    private SetProposalEvent proposalEvent;

    @Override
    protected boolean isAutoHideEnabled() {
        return true;
    }

    /**
     * The base class hides the view first. The panel is then reset, and listeners are told through
     * SuggestedProposalHideEvent.
     */
    @Override
    public void hideView() {
        super.hideView();
        getView().resetInitialState();
        postEvent(new SuggestedProposalHideEvent());
    }

    public void setSpinnerAnimating(boolean isAnimating) {
        getView().showPaymentMethodProgress(isAnimating);
    }

    /**
     * Stops the spinner and saves the account in the response manager before refreshing the
     * payment view.
     */
    @Override
    public void onAccountLoaded(GetAccountResponse account) {
        setSpinnerAnimating(false);

        ViaRiderApplication.getInstance().getResponseManager2().saveAccountResponse(account);
        onProposalShown();
    }

    /**
     * On error only the spinner stops, and the payment view keeps its current content.
     */
    @Override
    public void onAccountError(APIError error) {
        setSpinnerAnimating(false);
    }

    public void onProposalShown() {
        getView().refreshProfilePaymentView();
    }

    /**
     * Picks one of eight string resources. A positive ride cost uses the numeric price and
     * currency, otherwise the server's cost text. A known time to completion gives minutes,
     * otherwise the ETA description. firstAnnouncement selects the first-announcement variant.
     * Supplier name, time and pickup and ETA descriptions resolve to null instead of throwing when
     * missing.
     */
    public static String buildProposalAnnouncement(ProposalContainer proposal, boolean firstAnnouncement) {
        // build announcement message by selected proposal.
        String supplierName = ObjectUtils.resolveOrNull(
                () -> ViaRiderApplication.getInstance().getLocalizedResources().getString(proposal.getRideSupplier().getTextId()));

        RideTask pickupRideTask = proposal.getProposal().getRideInfo().getPickup();

        Double timeToCompletion = ObjectUtils.resolveOrNull(() -> pickupRideTask.getTimeToCompletion());
        String pickupLocationDescription = ObjectUtils.resolveOrNull(() -> pickupRideTask.getLocation().getShortDescription());
        String etaDescription = ObjectUtils.resolveOrNull(() -> pickupRideTask.getEtaDescription());

        if (proposal.getProposal().getRideInfo().getRideCost() > 0) {
            // The cost is cast to int before being divided by 100.0, so 1250 gives 12.5.
            double proposalCost = BigDecimal.valueOf((int) proposal.getProposal().getRideInfo().getRideCost() / 100.0).doubleValue();
            String currency = proposal.getCurrency();
            if (timeToCompletion != null) {
                return ViaRiderApplication.getInstance().getLocalizedResources()
                        .getString(firstAnnouncement ? R.string.talkback_proposal_selected_first_announcement
                                : R.string.talkback_proposal_selected,
                                supplierName,
                                String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion)),
                                ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.proposal_cost_formatter, proposalCost),
                                currency,
                                pickupLocationDescription);
            } else {
                // The cost is formatted with the same formatter via String.format, but the ETA
                // description stands in for minutes.
                return ViaRiderApplication.getInstance().getLocalizedResources()
                        .getString(firstAnnouncement ? R.string.talkback_proposal_selected_first_announcement_min
                                : R.string.talkback_proposal_selected_min,
                                supplierName,
                                etaDescription,
                                String.format(ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.proposal_cost_formatter),
                                        proposalCost),
                                currency,
                                pickupLocationDescription);
            }
        } else {
            // Non-positive cost: the server's cost text is spoken instead of a price, with no
            // currency.
            String saveProposalCostAsString = proposal.getProposal().getRideInfo().getRideCostAsString();
            if (timeToCompletion != null) {
                return ViaRiderApplication.getInstance().getLocalizedResources()
                        .getString(firstAnnouncement ? R.string.talkback_proposal_selected_first_announcement_st
                                : R.string.talkback_proposal_selected_st,
                                supplierName,
                                String.valueOf(CalculationUtils.secondsToMinutes(timeToCompletion)),
                                saveProposalCostAsString,
                                pickupLocationDescription);
            } else {
                return ViaRiderApplication.getInstance().getLocalizedResources()
                        .getString(firstAnnouncement ? R.string.talkback_proposal_selected_first_announcement_st_min
                                : R.string.talkback_proposal_selected_st_min,
                                supplierName,
                                etaDescription,
                                saveProposalCostAsString,
                                pickupLocationDescription);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalEvent2 event) {

    }

    /**
     * Runs on the main thread. Reposting here delivers the held proposal event only after the
     * spinner animation has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpinnerAnimationEnd(ProposalPayloadHelper proposalPayloadHelper) {
        if (proposalEvent != null) {
            logger.debug("Send SetProposalEvent after animation");
            ViaRiderApplication.getInstance().getEventBus().post(proposalEvent);
        }
    }

    /**
     * Starts with no view attached.
     */
    protected ProposalRideView() {
        super(null);
    }

}
