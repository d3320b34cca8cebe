/*
 * Keeps the rider's personas in one static list with the id of the current one, guarded by the
 * class lock. Payment methods are read from the account response cached by the application.
 * Profile items pair each persona with the payment method its default card id points to, and
 * openProfileItem routes an item to the create, edit or billing screen. The remaining methods
 * derive display flags, names and analytics from this state. Many public methods are aliases that
 * delegate unchanged, so the behavior lives in the methods they call.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.BasePaymentMethodsActivity;
import via.rider.activities.ChangePaymentMethodActivity;
import via.rider.activities.EditProfileActivity;
import via.rider.activities.listeners.ProfileUpdateListener;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.model.ProfileItem;

/**
 * The rider's profiles (personas) and the payment methods they pay with. The profiles are the
 * ones the server sent last (by choosing a persona); the current one is the persona chosen last,
 * else the personal one, else the first. Payment methods come from the cached account.
 */
public final class ProfileUtils {

    /** The profile screens' flows: editing an existing profile or creating a business one. */
    public enum ProfilesFlow {
        /**
         * Each flow carries the persona type it works on and its description text. Both
         * new-business flows share one description, and the self and corporate variants differ
         * only by type.
         */
        PERSONAL_PROFILE(PersonaType.PERSONAL, R.string.profiles_flow_personal_description),
        BUSINESS_PROFILE(PersonaType.BUSINESS, R.string.profiles_flow_business_description),
        NEW_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.profiles_flow_new_business_description),
        NEW_CORPORATE_BUSINESS_PROFILE(PersonaType.BUSINESS, R.string.profiles_flow_new_business_description);

        private final PersonaType personalType;
        @StringRes
        private final int descriptionId;

        ProfilesFlow(PersonaType personalType, @StringRes int descriptionId) {
            this.personalType = personalType;
            this.descriptionId = descriptionId;
        }

        public PersonaType getPersonalType() {
            return personalType;
        }

        @StringRes
        public int getDescriptionId() {
            return descriptionId;
        }
    }

    /**
     * Shared static state: every read or write of this list goes through a synchronized static
     * method, so the class object is the lock.
     */
    private static final List<PersonaInfo> personas = new ArrayList<>();
    /**
     * Null means no explicit choice; getCurrentPersona then falls back to the personal persona,
     * then to the first.
     */
    @Nullable
    private static Long currentPersonaId;

    private ProfileUtils() {
    }

    // ---- profiles ----

    /** Keeps the profiles the server sent and makes the chosen one current. */
    public static synchronized void saveChosenPersona(@Nullable ChoosePersonaResponse response) {
        handleChoosePersonaResponse(response);
    }

    /**
     * Java monitors are reentrant, so the nested synchronized calls here and in setChosenPersonas
     * do not block themselves.
     */
    public static synchronized void handleChoosePersonaResponse(@Nullable ChoosePersonaResponse response) {
        // A missing response or persona list leaves the known profiles and the current one
        // unchanged.
        if (response == null || response.getPersonas() == null) return;
        setChosenPersonas(response.getPersonas());
    }

    /** Keeps the profiles as the server lists them, the chosen one first, and makes that one current. */
    public static synchronized void setChosenPersonas(@NonNull List<PersonaInfo> list) {
        setPersonas(list);
        // The first listed persona becomes current; an empty list leaves no current id.
        currentPersonaId = personas.isEmpty() ? null : personas.get(0).getPersonaId();
    }

    /** Replaces the known profiles; the current one stays when it is still among them. */
    public static synchronized void setPersonas(@Nullable List<PersonaInfo> list) {
        personas.clear();
        if (list != null) personas.addAll(list);
        // A stale id is cleared so getCurrentPersona falls back. Example: with current id 7 and a
        // new list of ids 3 and 5, the id becomes null, and the personal one of 3 and 5 is
        // current, else 3.
        if (getPersonaInfo(currentPersonaId) == null) currentPersonaId = null;
    }

    @Nullable
    public static synchronized PersonaInfo getCurrentPersona() {
        PersonaInfo current = getPersonaInfo(currentPersonaId);
        if (current != null) return current;
        for (PersonaInfo persona : personas) {
            // Enum constants compare by identity; a persona with a null type is never taken here.
            if (persona.getPersonaType() == PersonaType.PERSONAL) return persona;
        }
        // An empty list gives null, which all the aliases below pass on.
        return personas.isEmpty() ? null : personas.get(0);
    }

    /**
     * This and the three getters below return exactly what getCurrentPersona returns.
     */
    @Nullable
    public static PersonaInfo currentPersona() {
        return getCurrentPersona();
    }

    @Nullable
    public static PersonaInfo getCurrentPersonaInfo() {
        return getCurrentPersona();
    }

    @Nullable
    public static PersonaInfo getCurrentProfile() {
        return getCurrentPersona();
    }

    @Nullable
    public static PersonaInfo getCurrentUser() {
        return getCurrentPersona();
    }

    /** The profile a switch goes to: the first one that is not the current one. */
    @Nullable
    public static synchronized PersonaInfo chosenPersona() {
        PersonaInfo current = getCurrentPersona();
        for (PersonaInfo persona : personas) {
            // With current persona P and the list [P, B] this gives B, and with B current it gives
            // P. A list holding only the current one returns it, and an empty list returns null.
            if (current == null || !persona.equals(current)) return persona;
        }
        return current;
    }

    @Nullable
    public static synchronized PersonaInfo getPersonaInfo(@Nullable Long personaId) {
        if (personaId == null) return null;
        for (PersonaInfo persona : personas) {
            // Ids are boxed Longs, so equals compares values; == would fail for ids outside the
            // small cached range.
            if (personaId.equals(persona.getPersonaId())) return persona;
        }
        return null;
    }

    @Nullable
    public static PersonaInfo getProfileById(@Nullable Long personaId) {
        return getPersonaInfo(personaId);
    }

    public static synchronized int getPersonasCount() {
        return personas.size();
    }

    public static boolean hasSingleProfile() {
        // An empty list counts as a single profile too.
        return getPersonasCount() <= 1;
    }

    /** The card the profile pays with; -1 when it has none or is unknown. */
    public static long getDefaultCardId(@Nullable Long personaId) {
        PersonaInfo persona = getPersonaInfo(personaId);
        return persona != null && persona.getDefaultCardId() != null ? persona.getDefaultCardId() : -1L;
    }

    /**
     * Each profile with its payment method; all profiles, or only those that can pay ([all] false drops business ones without a card).
     * All of them (the account's list) end with a business profile not created yet (no id), whose row creates one.
     */
    public static synchronized ArrayList<ProfileItem> getProfileItems(boolean all) {
        ArrayList<ProfileItem> items = new ArrayList<>();
        for (PersonaInfo persona : personas) {
            // A card id that the cached account does not list counts as no payment method.
            PaymentMethodDetails details = getPaymentMethodById(persona.getDefaultCardId());
            // With all false, the personal persona always stays and the others stay only when
            // their card resolves. With all true, every persona stays.
            if (all || persona.getPersonaType() == PersonaType.PERSONAL || details != null) {
                items.add(new ProfileItem(persona, details));
            }
        }
        // The placeholder has a null id, which openProfileItem uses to recognize the create row.
        // It is SELF_BUSINESS and has no payment method.
        if (all) items.add(new ProfileItem(new PersonaInfo(null, null, null, PersonaType.SELF_BUSINESS, null, null), null));
        return items;
    }

    /**
     * Opens a profile: a business one on its own screen (email, card, remove); the personal one's payment methods, its
     * card to edit or the list to add one.
     */
    public static void openProfileItem(Activity activity, ProfileItem profileItem, boolean fromAccount) {
        PersonaInfo persona = profileItem.getPersonaInfo();
        // Only reached from the account screen; from billing, every item goes to the payment
        // screens below.
        if (fromAccount && persona != null && persona.getPersonaId() == null) {
            // A new business profile: its receipts go to the rider's email; the screen picks its card (result 23).
            GetAccountResponse account = account();
            Intent create = new Intent(activity, ChangePaymentMethodActivity.class);
            create.putExtra(BasePaymentMethodsActivity.EXTRA_PROFILES_FLOW, ProfilesFlow.NEW_SELF_BUSINESS_PROFILE);
            // The email comes from the cached account and is null when no account response is
            // cached.
            create.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA", account == null ? null
                    : account.getRiderAccount().getRiderProfile().getContact().getEmail());
            activity.startActivityForResult(create, 23);
            return;
        }
        // Every non-personal persona, SELF_BUSINESS included, opens the business profile screen
        // with its id; results come back under request code 14.
        if (fromAccount && persona != null && persona.getPersonaType() != PersonaType.PERSONAL) {
            Intent edit = new Intent(activity, EditProfileActivity.class);
            edit.putExtra(BasePaymentMethodsActivity.EXTRA_PROFILES_FLOW, ProfilesFlow.BUSINESS_PROFILE);
            edit.putExtra(BasePaymentMethodsActivity.EXTRA_PERSONA_ID, persona.getPersonaId());
            activity.startActivityForResult(edit, 14);
            return;
        }
        AccessFromScreenEnum from = fromAccount ? AccessFromScreenEnum.Account : AccessFromScreenEnum.Billing;
        // An item with a resolved card opens that card's billing screen. Otherwise the list for
        // this persona's id and type opens, where a method can be added.
        Intent intent = profileItem.getPaymentMethodDetails() != null
                ? PaymentMethodsLoaderActivity.cardBillingIntent(activity, profileItem.getPaymentMethodDetails(), from, account(), null)
                : PaymentMethodsLoaderActivity.billingIntent(activity, from, profileItem.getPersonaInfo().getPersonaId(), account(), null,
                profileItem.getPersonaInfo().getPersonaType());
        activity.startActivityForResult(intent, 14);
    }

    /** Opens the rider's payment methods; the progress view shows until the screen opens. */
    public static void openPaymentMethods(Activity activity, AccessFromScreenEnum accessFrom, boolean forResult, @Nullable View progress) {
        if (progress != null) progress.setVisibility(View.VISIBLE);
        Intent intent = PaymentMethodsLoaderActivity.billingIntent(activity, accessFrom);
        // Uses the same request code 14 as the payment paths in openProfileItem.
        if (forResult) {
            activity.startActivityForResult(intent, 14);
        } else {
            activity.startActivity(intent);
        }
        if (progress != null) progress.setVisibility(View.GONE);
    }

    /**
     * True for the two flows that make a new business profile; the editing flows give false, as
     * does null.
     */
    public static boolean isNewProfile(@Nullable ProfilesFlow flow) {
        return flow == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE || flow == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE;
    }

    /** A corporate (business) profile is managed by its company: its email and payment are locked. */
    public static boolean isProfileLocked() {
        PersonaInfo current = getCurrentPersona();
        // Only BUSINESS locks; a SELF_BUSINESS profile stays editable, and with no profiles
        // nothing is locked.
        return current != null && current.getPersonaType() == PersonaType.BUSINESS;
    }

    public static boolean isEmailHidden() {
        return isProfileLocked();
    }

    /** Business profiles can be removed (the rider's personal profile always remains); callers check the kind. */
    public static synchronized boolean canRemoveProfile() {
        for (PersonaInfo persona : personas) {
            // SELF_BUSINESS counts as removable too; with only the personal persona, or none, this
            // is false.
            if (persona.getPersonaType() != PersonaType.PERSONAL) return true;
        }
        return false;
    }

    public static boolean shouldShowProfileDivider() {
        // The divider and the personal balance show only with two or more profiles; the payment
        // arrow hides for a locked profile.
        return !hasSingleProfile();
    }

    public static boolean shouldShowPersonalBalance() {
        return !hasSingleProfile();
    }

    public static boolean shouldShowPaymentArrow() {
        return !isProfileLocked();
    }

    /** With one profile there is nothing to check before opening it. */
    public static boolean shouldSkipPaymentMethodCheck() {
        // Zero profiles also skip the check.
        return hasSingleProfile();
    }

    /** Bold name of a profile, for the profile screens. */
    public static Spanned styleProfileName(@Nullable String profileName) {
        // A null name gives an empty styled text. The bold span covers the whole name and does not
        // spread to text inserted at its edges.
        SpannableString styled = new SpannableString(profileName != null ? profileName : "");
        styled.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, styled.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styled;
    }

    // ---- switching and its analytics ----

    public static void trackPersonaChange(@Nullable PersonaInfo from, @Nullable PersonaInfo to, @Nullable AccessFromScreenEnum accessFrom,
                                          @Nullable Object lastState) {
        // Sent to mParticle through AnalyticsLogger as a navigation event; the two aliases below
        // log the same event.
        Map<String, String> attributes = new HashMap<>();
        // A missing persona or type is sent as an empty string, so the event always carries all
        // four attributes.
        attributes.put("from_profile", from != null && from.getPersonaType() != null ? from.getPersonaType().name() : "");
        attributes.put("to_profile", to != null && to.getPersonaType() != null ? to.getPersonaType().name() : "");
        attributes.put("access_from_screen", accessFrom != null ? accessFrom.getValue() : "");
        // Only whether a previous state was passed is logged, never its content.
        attributes.put("has_state", String.valueOf(lastState != null));
        AnalyticsLogger.logCustomEvent("profile_switch", MParticle.EventType.Navigation, attributes);
    }

    public static void logPersonaSwitch(@Nullable PersonaInfo from, @Nullable PersonaInfo to, @Nullable AccessFromScreenEnum accessFrom,
                                        @Nullable Object lastState) {
        trackPersonaChange(from, to, accessFrom, lastState);
    }

    public static void logProfileSwitch(@Nullable PersonaInfo from, @Nullable PersonaInfo to, @Nullable AccessFromScreenEnum accessFrom,
                                        @Nullable Object lastState) {
        trackPersonaChange(from, to, accessFrom, lastState);
    }

    public static boolean showAnnouncement(Activity activity, @Nullable Announcement announcement, @Nullable Runnable onDone) {
        boolean shown = AnnouncementUtils.showAnnouncementDialog(activity, announcement, null, null, null);
        // onDone runs as soon as the dialog call returns, whether or not anything was shown.
        if (onDone != null) onDone.run();
        return shown;
    }

    public static boolean showProfileAnnouncement(Activity activity, @Nullable Announcement announcement, @Nullable Runnable onDone) {
        return showAnnouncement(activity, announcement, onDone);
    }

    // ---- profile updates ----

    public static void updateRiderProfile(WhoAmI whoAmI, Long cityId, ClientInfo clientInfo, RiderProfile riderProfile,
                                          ProfileUpdateListener listener) {
        updateRiderProfile(whoAmI, cityId, clientInfo, riderProfile, null, listener);
    }

    /** Saves the profile; a new phone goes with the code sent to it. */
    public static void updateRiderProfile(WhoAmI whoAmI, Long cityId, ClientInfo clientInfo, RiderProfile riderProfile,
                                          @Nullable String verificationCode, ProfileUpdateListener listener) {
        // The listener's two methods become the request's success and error callbacks.
        UpdateProfileRequest request = new UpdateProfileRequest(whoAmI, cityId, riderProfile, clientInfo, listener::onProfileUpdated, listener::onError);
        // Set on the request body after construction; with the shorter overload it is null.
        request.getRequestBody().setVerificationCode(verificationCode);
        request.send();
    }

    /** Sends the profile with its mailing-list choice, as the signed-in rider of the activity. */
    public static void updateMailingList(via.rider.activities.BaseViaRiderActivity activity, RiderProfile riderProfile,
                                         ProfileUpdateListener listener) {
        // The activity supplies the credentials, city and client info; the verification code sent
        // with the profile is null.
        updateRiderProfile(activity.getCredentialsOrExit(), activity.getCityId2(), activity.getClientInfo(), riderProfile, listener);
    }

    // ---- payment methods ----

    @Nullable
    private static GetAccountResponse account() {
        // The account response cached by the application; null when none is cached.
        return ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse();
    }

    private static List<PaymentMethodDetails> paymentMethods() {
        GetAccountResponse account = account();
        RiderAccount riderAccount = account != null ? account.getRiderAccount() : null;
        List<PaymentMethodDetails> list = riderAccount != null ? riderAccount.getPaymentMethodDetails() : null;
        // Never null: a missing account, rider account or list gives an immutable empty list, so
        // callers can loop without checks.
        return list != null ? list : Collections.emptyList();
    }

    @Nullable
    public static PaymentMethodDetails getPaymentMethodById(@Nullable Long id) {
        // A null id, such as that of a persona without a default card, finds nothing.
        if (id == null) return null;
        for (PaymentMethodDetails details : paymentMethods()) {
            if (id.equals(details.getId())) return details;
        }
        return null;
    }

    /** The account's default payment method: the one marked default, else the first. */
    @Nullable
    public static PaymentMethodDetails getPaymentMethodDetails(@Nullable RiderAccount riderAccount) {
        List<PaymentMethodDetails> list = riderAccount != null ? riderAccount.getPaymentMethodDetails() : null;
        if (list == null || list.isEmpty()) return null;
        for (PaymentMethodDetails details : list) {
            if (details.isDefault()) return details;
        }
        // With methods [A, B] where B is marked default, this gives B; when none is marked, it
        // gives A.
        return list.get(0);
    }

    @Nullable
    public static PaymentMethodDetails getDefaultPaymentMethodDetails() {
        GetAccountResponse account = account();
        return getPaymentMethodDetails(account != null ? account.getRiderAccount() : null);
    }

    /** The method the current profile pays with, else the account's default. */
    @Nullable
    public static PaymentMethodDetails getCurrentPaymentMethodDetails() {
        PersonaInfo current = getCurrentPersona();
        PaymentMethodDetails details = current != null ? getPaymentMethodById(current.getDefaultCardId()) : null;
        // Example: a persona whose default card is not in the cached list falls back to the
        // account default, and with no methods at all the result is null.
        return details != null ? details : getDefaultPaymentMethodDetails();
    }

    public static boolean hasPaymentMethodOfType(@Nullable PaymentMethodType type) {
        for (PaymentMethodDetails details : paymentMethods()) {
            // Enum constants compare by identity; a null type matches a method whose type is null.
            if (details.getPaymentMethod() == type) return true;
        }
        return false;
    }

    public static boolean isPaymentMethodAdded(@Nullable PaymentMethodType type) {
        return hasPaymentMethodOfType(type);
    }

    public static boolean hasPaymentMethod() {
        // True when the cached account lists any method, of whatever kind.
        return !paymentMethods().isEmpty();
    }

    public static boolean hasCreditCard() {
        return hasPaymentMethodOfType(PaymentMethodType.CREDIT_CARD);
    }

    /** The name of a kind of payment method, e.g. "Credit card". */
    public static String getPaymentMethodName(@Nullable PaymentMethodType type) {
        if (type == null) return "";
        // Locale.ROOT keeps lowercasing independent of the device language: CREDIT_CARD becomes
        // "credit card" and then "Credit card".
        String words = type.name().toLowerCase(java.util.Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** A card as its brand and last digits ("Visa ••1111"); other methods by their email or kind. */
    public static String getPaymentMethodDisplayName(@Nullable PaymentMethodDetails details) {
        if (details == null) return "";
        // A card is recognized by non-empty last four digits; without a brand it shows just
        // "••1111".
        if (details.getViewableCardDetails() != null && details.getViewableCardDetails().getLastFourDigits() != null
                && !details.getViewableCardDetails().getLastFourDigits().isEmpty()) {
            String brand = details.getViewableCardDetails().getCreditCardType();
            return (brand != null ? brand + " " : "") + "••" + details.getViewableCardDetails().getLastFourDigits();
        }
        // Non-card methods show their email when it is non-empty, else the name of their kind.
        if (details.getEmail() != null && !details.getEmail().isEmpty()) return details.getEmail();
        return getPaymentMethodName(details.getPaymentMethod());
    }

    public static String getPaymentMethodLabel(@Nullable PaymentMethodDetails details) {
        return getPaymentMethodDisplayName(details);
    }

    /** The placeholder icon of a payment method until its own icon loads. */
    @DrawableRes
    public static int getCardIconPlaceholder(@Nullable PaymentMethodDetails details, boolean small, boolean disabled) {
        return disabled ? R.drawable.autorefill_checkbox_disabled : R.drawable.payment_method_placeholder;
    }

    /** Puts the current profile's name and payment method into a profile-payment view (its two texts). */
    public static void setupProfilePaymentView(Context context, @Nullable View view) {
        // A view that is not a ViewGroup, or null, is left untouched.
        if (!(view instanceof android.view.ViewGroup)) return;
        android.view.ViewGroup group = (android.view.ViewGroup) view;
        PersonaInfo current = getCurrentPersona();
        List<android.widget.TextView> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Only direct TextView children count, in child order; nested ones are ignored.
            if (group.getChildAt(i) instanceof android.widget.TextView) texts.add((android.widget.TextView) group.getChildAt(i));
        }
        // The first text gets the persona type's string resource; with no current persona or type
        // it keeps its old text.
        if (texts.size() > 0 && current != null && current.getPersonaType() != null) {
            texts.get(0).setText(current.getPersonaType().getTextId());
        }
        // The second text gets the current payment method's name, which is empty when there is
        // none.
        if (texts.size() > 1) texts.get(1).setText(getPaymentMethodDisplayName(getCurrentPaymentMethodDetails()));
    }
}
