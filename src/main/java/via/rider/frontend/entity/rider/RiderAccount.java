/*
 * Jackson builds this account model from the server's answer. Profile, activated flag, balance and
 * verification state come through the constructor, while payment methods and the active
 * subscription arrive afterwards through their setters. activated and accountBalance are final, so
 * a new balance needs a new RiderAccount. The other four values can be replaced in place on the
 * shared instance. Any value is null when its key is missing.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.entity.verification.EmailVerificationDetails;

/**
 * The rider's account as the server holds it: the profile, whether the account is activated, the
 * ride-credit balance and the email verification state. Profile and verification state are
 * replaced in place after an update or a resent verification email.
 */
public class RiderAccount implements Serializable {
    /**
     * Not final, so setRiderProfile can swap in an edited profile, and every holder of this
     * account then sees it.
     */
    private RiderProfile riderProfile;
    /**
     * A Boolean rather than a boolean, so a missing activated key stays null; unboxing that null
     * would throw.
     */
    private final Boolean activated;
    private final AccountBalance accountBalance;
    private EmailVerificationDetails emailVerificationState;
    /**
     * Not a constructor input, so it stays null until Jackson or a caller uses the setter.
     */
    private List<PaymentMethodDetails> paymentMethodDetails;
    private Subscription activeSubscription;

    @JsonCreator
    public RiderAccount(@JsonProperty("rider_profile") RiderProfile riderProfile,
                        @JsonProperty("activated") Boolean activated,
                        @JsonProperty("account_balance") AccountBalance accountBalance,
                        @JsonProperty("email_verification_state") EmailVerificationDetails emailVerificationState) {
        this.riderProfile = riderProfile;
        this.activated = activated;
        this.accountBalance = accountBalance;
        // Stored as given; it is replaced later through setEmailVerificationState, not by mutating
        // this object.
        this.emailVerificationState = emailVerificationState;
    }

    @JsonProperty("rider_profile")
    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    @JsonProperty("rider_profile")
    public void setRiderProfile(RiderProfile riderProfile) {
        this.riderProfile = riderProfile;
    }

    @JsonProperty("activated")
    public Boolean getActivated() {
        return activated;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationDetails getEmailVerificationState() {
        return emailVerificationState;
    }

    @JsonProperty("email_verification_state")
    public void setEmailVerificationState(EmailVerificationDetails emailVerificationState) {
        this.emailVerificationState = emailVerificationState;
    }

    /** The payment methods the rider holds. */
    @JsonProperty("payment_method_details")
    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return paymentMethodDetails;
    }

    @JsonProperty("payment_method_details")
    public void setPaymentMethodDetails(List<PaymentMethodDetails> paymentMethodDetails) {
        this.paymentMethodDetails = paymentMethodDetails;
    }

    /** The ride pass the rider holds, if any. */
    @JsonProperty("active_subscription")
    public Subscription getActiveSubscription() {
        return activeSubscription;
    }

    @JsonProperty("active_subscription")
    public void setActiveSubscription(Subscription activeSubscription) {
        this.activeSubscription = activeSubscription;
    }
}
