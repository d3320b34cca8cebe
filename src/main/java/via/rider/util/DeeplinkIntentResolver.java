/*
 * Maps a deeplink's page name to the intent that opens the matching screen, or null when there is
 * nothing to open. The page name is lower-cased and matched against fixed names, and several names
 * share one screen. Three screens also depend on a feature flag passed in by the caller. Any
 * intent that is built then gets the promo code, subscription id and campaign as extras, under the
 * keys declared here, so the opened screen can read them. The class holds no state, so one
 * instance can resolve any number of links.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;

import via.rider.activities.ProfileActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.SpreadTheLoveActivity;
import via.rider.activities.ViaPassActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity;

/**
 * Turns the {@code page} of a deeplink into the intent of the screen it names. Pages whose feature
 * is off (billing, inbox, prescheduling) and unknown pages give null.
 */
public class DeeplinkIntentResolver {

    /**
     * The extra keys are public so the target screens can read the values back under the same
     * names that resolve writes.
     */
    public static final String EXTRA_PROMO_CODE = "PromoCodeExtra";
    public static final String EXTRA_PURCHASE_SUBSCRIPTION_ID = "purchase_subscription_id";
    public static final String EXTRA_CAMPAIGN = "~campaign";

    @Nullable
    public Intent resolve(Context context, String page, @Nullable String promoCode, @Nullable String purchaseSubscriptionId,
                          @Nullable String campaign, boolean isBillingEnabled, boolean isInboxEnabled, boolean isPreschedulingAllowed) {
        // A null or empty page stops here, so the switch below never lower-cases null.
        if (TextUtils.isEmpty(page)) {
            return null;
        }
        Intent intent;
        // Locale.US keeps the lower-casing the same on every device locale, for example under
        // Turkish casing rules. So "Via_Pass" and "VIA_PASS" both reach the via_pass case.
        switch (page.toLowerCase(Locale.US)) {
            case "profile":
                intent = new Intent(context, ProfileActivity.class);
                break;
            case "share":
            case "free_rides":
            case "refer_friends":
                // The promo code is handed to the screen's own factory here. It is also added
                // again below under EXTRA_PROMO_CODE when it is not empty.
                intent = SpreadTheLoveActivity.createIntent(context, promoCode, true);
                break;
            case "ride_credit":
                intent = isBillingEnabled ? PaymentMethodsLoaderActivity.rideCreditIntent(context) : null;
                break;
            case "viapass":
            case "via_pass":
                intent = isBillingEnabled ? ViaPassActivity.createIntent(context, null) : null;
                break;
            case "billing":
            case "payment_methods":
                intent = isBillingEnabled ? PaymentMethodsLoaderActivity.billingIntent(context) : null;
                break;
            case "inbox":
                // The inbox screen is named by a class-name string rather than a class reference,
                // so a wrong name is not caught when the code compiles.
                intent = isInboxEnabled ? new Intent().setClassName(context, "via.rider.activities.InboxActivity") : null;
                break;
            case "scheduled_rides":
            case "next_rides":
                intent = isPreschedulingAllowed ? new Intent(context, MyNextJourneysActivity.class) : null;
                break;
            case "help_center":
            case "support":
                intent = new Intent(context, SupportCenterActivity.class);
                break;
            default:
                // Unknown names return at once, before any extras are added.
                return null;
        }
        // A case whose flag is off leaves intent null. For example, "billing" with
        // isBillingEnabled false returns null here.
        if (intent == null) {
            return null;
        }
        // Each extra is added only when it is non-empty, so an empty string never reaches the
        // screen. For example, "support" with campaign "spring" and no promo code gives a
        // support-centre intent that carries only the campaign extra.
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra(EXTRA_PROMO_CODE, promoCode);
        }
        if (!TextUtils.isEmpty(purchaseSubscriptionId)) {
            intent.putExtra(EXTRA_PURCHASE_SUBSCRIPTION_ID, purchaseSubscriptionId);
        }
        if (!TextUtils.isEmpty(campaign)) {
            intent.putExtra(EXTRA_CAMPAIGN, campaign);
        }
        return intent;
    }
}
