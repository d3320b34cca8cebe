/*
 * Collects the web payment screen's inputs through chained setters, then turns them into an
 * explicit intent for WebPaymentActivity in build(). The verification response supplies the page,
 * title, allowed script domains, success redirect and web view type. The other setters add flow
 * data, copied into extras under the keys below. Nothing is checked until build(). Each call to
 * build() makes a new intent from the current fields.
 */
package via.rider.builders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import via.rider.activities.BaseWebViewActivity;
import via.rider.activities.WebPaymentActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.WebVerificationResponse;

/**
 * Builds the intent of the web payment screen from the server's web verification answer (page,
 * success address, title, allowed script domains) and what the flow adds: the persona, the screen
 * it was opened from, the flow name and, at sign-up, the rider to create and how they are billed.
 */
public class WebPaymentActivityBuilder {

    /**
     * Keys under which build() stores its extras. The receiving screen reads them by these exact
     * strings, so changing one breaks the hand-off.
     */
    public static final String EXTRA_PERSONA_ID = "via.rider.activities.WebPaymentActivity.EXTRA_PERSONA_ID";
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.WebPaymentActivity.EXTRA_ACCESS_FROM_SCREEN";
    public static final String EXTRA_FLOW_NAME = "via.rider.activities.WebPaymentActivity.EXTRA_FLOW_NAME";
    public static final String EXTRA_RIDER_INFO = "via.rider.activities.WebPaymentActivity.EXTRA_RIDER_INFO";
    public static final String EXTRA_BILLING_TYPE = "via.rider.activities.WebPaymentActivity.EXTRA_BILLING_TYPE";
    public static final String EXTRA_CREATE_ACCOUNT = "via.rider.activities.WebPaymentActivity.EXTRA_CREATE_ACCOUNT";
    /**
     * Unlike the keys above, this one carries BaseWebViewActivity's prefix.
     */
    public static final String EXTRA_WEBVIEW_TYPE = "via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE";

    /**
     * Held until build(). An activity passed to setActivity is kept here too, so a builder that is
     * kept alive also keeps that activity alive.
     */
    private Context context;
    private WebVerificationResponse response;
    private String personaId;
    private AccessFromScreenEnum accessFromScreen;
    private String flowName;
    private RiderInfo riderInfo;
    private BillingType billingType;
    private boolean createAccount;

    /**
     * setActivity and setContext write the same field, so the last call wins.
     */
    public WebPaymentActivityBuilder setActivity(Activity activity) {
        this.context = activity;
        return this;
    }

    public WebPaymentActivityBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public WebPaymentActivityBuilder setWebVerificationResponse(WebVerificationResponse response) {
        this.response = response;
        return this;
    }

    /**
     * Same as setWebVerificationResponse, as is setResponse. Any of the three replaces an earlier
     * value.
     */
    public WebPaymentActivityBuilder setVerificationResponse(WebVerificationResponse response) {
        return setWebVerificationResponse(response);
    }

    public WebPaymentActivityBuilder setResponse(WebVerificationResponse response) {
        return setWebVerificationResponse(response);
    }

    /**
     * Accepts any object and stores its String.valueOf text, so a Long 42 becomes "42". A null
     * stays null rather than becoming the text "null".
     */
    public WebPaymentActivityBuilder setPersonaId(@Nullable Object personaId) {
        this.personaId = personaId != null ? String.valueOf(personaId) : null;
        return this;
    }

    public WebPaymentActivityBuilder setAccessFromScreen(AccessFromScreenEnum accessFromScreen) {
        this.accessFromScreen = accessFromScreen;
        return this;
    }

    public WebPaymentActivityBuilder setFlowName(String flowName) {
        this.flowName = flowName;
        return this;
    }

    public WebPaymentActivityBuilder setRiderInfo(RiderInfo riderInfo) {
        this.riderInfo = riderInfo;
        return this;
    }

    public WebPaymentActivityBuilder setBillingType(BillingType billingType) {
        this.billingType = billingType;
        return this;
    }

    /**
     * Stays false when never called.
     */
    public WebPaymentActivityBuilder setCreateAccount(boolean createAccount) {
        this.createAccount = createAccount;
        return this;
    }

    /** The intent; a context and the server's answer must have been given. */
    public Intent build() {
        // Throws IllegalStateException before any intent is created.
        if (context == null || response == null) {
            throw new IllegalStateException("WebPaymentActivityBuilder needs a context and a web verification response");
        }
        Intent intent = new Intent(context, WebPaymentActivity.class);
        intent.putExtra(BaseWebViewActivity.EXTRA_URL_TO_LOAD, response.getUrl());
        intent.putExtra(BaseWebViewActivity.EXTRA_ACTIVITY_TITLE, response.getTitle());
        // The domains are copied into a new ArrayList because putStringArrayListExtra takes only
        // that type. With no list, the extra is left out entirely.
        if (response.getJavaScriptAllowedDomains() != null) {
            intent.putStringArrayListExtra(BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS,
                    new ArrayList<>(response.getJavaScriptAllowedDomains()));
        }
        intent.putExtra(WebPaymentActivity.EXTRA_SUCCESS_REDIRECT_URL, response.getSuccessRedirectUrl());
        intent.putExtra(EXTRA_WEBVIEW_TYPE, response.getWebViewType());
        // Null optional values are still written as null extras. The domains and rider info, by
        // contrast, are skipped when null.
        intent.putExtra(EXTRA_PERSONA_ID, personaId);
        intent.putExtra(EXTRA_ACCESS_FROM_SCREEN, accessFromScreen);
        intent.putExtra(EXTRA_FLOW_NAME, flowName);
        if (riderInfo != null) {
            // The rider to create travels as its JSON, as the server reads it.
            try {
                // A new ObjectMapper is made on every build. The receiver gets a String extra, not
                // a RiderInfo object.
                intent.putExtra(EXTRA_RIDER_INFO, new ObjectMapper().writeValueAsString(riderInfo));
            } catch (JsonProcessingException e) {
                // A serialisation failure aborts build() with an IllegalStateException that wraps
                // the Jackson cause, so no partly filled intent is returned.
                throw new IllegalStateException("rider info cannot be written", e);
            }
        }
        intent.putExtra(EXTRA_BILLING_TYPE, billingType);
        // Always written, even when never set.
        intent.putExtra(EXTRA_CREATE_ACCOUNT, createAccount);
        return intent;
    }
}
