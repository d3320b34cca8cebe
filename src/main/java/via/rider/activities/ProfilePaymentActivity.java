/*
 * Leaves the drawing to subclasses and gives them hooks. Each resume calls updatePaymentSection,
 * which reports through onPaymentVisibilityChanged and onPersonaTypeChanged. refreshAccount stores
 * a fresh account response before passing it to the caller's listener. isStartedInRide reads the
 * ride repository.
 */
package via.rider.activities;

import androidx.annotation.Nullable;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.AnnouncementUtils;
import via.rider.util.ProfileUtils;

/**
 * Base of the screens that pay with the current profile's payment method (ride credit): it fetches
 * the account again after a payment, says whether a ride is under way, and tells the screen when the
 * payment section is to be shown and which kind of profile is current.
 */
public abstract class ProfilePaymentActivity extends PaymentMethodActivity {

    /** The screen, as analytics and announcements name where an action started. */
    protected abstract AccessFromScreenEnum getAccessScreen();

    /** The payment section was shown or hidden. */
    protected void onPaymentVisibilityChanged(boolean visible) {
    }

    /** The current profile is of this kind. */
    public void onPersonaTypeChanged(PersonaType type) {
    }

    /** Whether the payment section shows the current card. */
    protected boolean shouldShowCreditCard() {
        // Subclasses return false to keep the section hidden whatever the current payment method.
        return true;
    }

    /** Whether the rider may change the payment method from this screen. */
    protected boolean canUpdatePayment() {
        // Off by default; a subclass must opt in.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super.onResume, on every return to the screen, so a profile switched
        // elsewhere is reflected.
        updatePaymentSection();
    }

    /** True while the rider has a ride under way. */
    public boolean isStartedInRide() {
        // False when no ride repository is set.
        return rideRepository != null && rideRepository.getRideId().isPresent();
    }

    /** Shows the payment section for the current profile's method, and tells the screen the profile's kind. */
    protected void updatePaymentSection() {
        // Shown only when the screen wants the card and the current profile has payment details;
        // for example, a profile with no method gives false.
        onPaymentVisibilityChanged(shouldShowCreditCard() && ProfileUtils.getCurrentPaymentMethodDetails() != null);
        PersonaInfo current = ProfileUtils.getCurrentPersona();
        // No callback at all when there is no current persona or it has no type.
        if (current != null && current.getPersonaType() != null) {
            onPersonaTypeChanged(current.getPersonaType());
        }
    }

    /** Fetches the account again, keeps it, and hands it on. */
    protected void refreshAccount(ResponseListener<GetAccountResponse> onAccount, ErrorListener onError,
                                  @Nullable RequestFailureInvestigation investigation) {
        new GetAccountRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), false,
                response -> {
                    // Saved before the listener runs, so the listener sees the stored account
                    // already updated.
                    ViaRiderApplication.getInstance().getResponseManager2().saveAccountResponse(response);
                    onAccount.onResponse(response);
                }, onError)
                .setFailureInvestigation(investigation)
                .send();
    }

    protected void showAnnouncement(@Nullable Announcement announcement) {
        // Passes this screen's access value, so the dialog is attributed to it; the announcement
        // may be null.
        AnnouncementUtils.showAnnouncementDialog(this, announcement, null, null, getAccessScreen());
    }
}
