/*
 * Gathers the details of one 3DS verification through setters, and every log call sends them all
 * as attributes of a custom transaction event. The state is read when each event is sent, so the
 * setters must run before the log calls they should affect, and a later set changes every event
 * after it. The three step methods and the result method all go through one private log method;
 * the result adds its own attributes on top.
 */
package via.rider.model.payments;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.infra.analytics.AnalyticsLogger;

/**
 * Collects what is known about one 3DS verification (action, provider, correlation id, amount,
 * whether a challenge was needed) and logs each step with it: started, challenge or 3DS started,
 * and the result.
 */
public class ThreeDsAnalyticsLogger {
    /**
     * Fields left null are sent as empty strings. The two Boolean fields are the exception: when
     * null, their attributes are left out of the event.
     */
    private PaymentAction paymentAction;
    private PaymentProviderType paymentProviderType;
    private String correlationId;
    private String amount;
    private String clientToken;
    /**
     * Boxed so that "never set" can be told apart from false; see the log method.
     */
    private Boolean hasPaymentAction;
    private Boolean threeDsNeeded;

    public void setPaymentAction(PaymentAction paymentAction) { this.paymentAction = paymentAction; }

    public void setPaymentProviderType(PaymentProviderType paymentProviderType) { this.paymentProviderType = paymentProviderType; }

    public void setCorrelationId(String correlationId) { this.correlationId = correlationId; }

    public void setAmount(String amount) { this.amount = amount; }

    public void setClientToken(String clientToken) { this.clientToken = clientToken; }

    public void setHasPaymentAction(boolean hasPaymentAction) { this.hasPaymentAction = hasPaymentAction; }

    public void setThreeDsNeeded(boolean threeDsNeeded) { this.threeDsNeeded = threeDsNeeded; }

    public void logVerificationStarted() {
        log("three_ds_verification_started", null);
    }

    public void logChallengeStarted() {
        log("three_ds_challenge_started", null);
    }

    public void logThreeDsStarted() {
        log("three_ds_started", null);
    }

    /** Logs the verification's end: success when a nonce came back, failure with the error otherwise. */
    public void onVerificationResult(@Nullable String nonce, @Nullable Throwable throwable) {
        Map<String, String> extra = new HashMap<>();
        // Success needs both no error and a nonce. A null nonce with no error still counts as a
        // failure, and then no error attribute is added.
        extra.put("result", throwable == null && nonce != null ? "success" : "failure");
        // String.valueOf turns a null message into the text "null", so the key is always there
        // whenever an error is given.
        if (throwable != null) extra.put("error", String.valueOf(throwable.getMessage()));
        log("three_ds_verification_result", extra);
    }

    /** Logs a verification's end, as {@link #onVerificationResult}. */
    public void logResult(@Nullable String result, @Nullable Throwable throwable) {
        onVerificationResult(result, throwable);
    }

    private void log(String eventName, @Nullable Map<String, String> extra) {
        Map<String, String> attributes = new HashMap<>();
        // The action name is lower-cased so the logged values keep one case whatever the enum
        // spells.
        attributes.put("payment_action", paymentAction != null ? paymentAction.name().toLowerCase() : "");
        attributes.put("payment_provider", paymentProviderType != null ? paymentProviderType.getValue() : "");
        attributes.put("correlation_id", correlationId != null ? correlationId : "");
        attributes.put("amount", amount != null ? amount : "");
        // Only whether a client token is present is sent, never the token itself.
        attributes.put("has_client_token", String.valueOf(clientToken != null));
        if (hasPaymentAction != null) attributes.put("has_payment_action", String.valueOf(hasPaymentAction));
        if (threeDsNeeded != null) attributes.put("three_ds_needed", String.valueOf(threeDsNeeded));
        // The extra attributes go in last, so a key they share with the common ones takes the
        // extra value.
        if (extra != null) attributes.putAll(extra);
        AnalyticsLogger.logCustomEvent(eventName, MParticle.EventType.Transaction, attributes);
    }
}
