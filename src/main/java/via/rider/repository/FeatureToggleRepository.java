/*
 * Stores the city's feature toggles in their own preferences file and answers typed getters from
 * it. save wipes the file and writes every listed boolean and both numeric limits from one
 * response, so later reads never mix two responses. The getters fall back to the same defaults
 * when a key is missing. A toggle works end to end only if its name is written in save and read by
 * a getter.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.infra.repository.BaseRepository;

/**
 * The city's feature toggles, as last fetched for the rider's city. Each toggle is kept under its
 * server name; a toggle never fetched answers its default (features off, one passenger, no items).
 */
public class FeatureToggleRepository extends BaseRepository {

    static final String FEATURE_TOGGLE_PREFS = "via.rider.repository.FEATURE_TOGGLE_PREFS";
    static final String BLOCK_ON_DEMAND_BOOKING = "block_on_demand_booking";
    static final String ALLOW_PRESCHEDULING_RIDES = "allow_prescheduling_rides";
    static final String PRESCHEDULING_V3 = "prescheduling_v3";
    static final String SHOW_TRAVEL_REASON_POPUP = "show_travel_reason_popup";
    static final String PICKUP_AND_DROPOFF_NOTES = "pickup_and_dropoff_notes";
    static final String PLUS_ONE_TYPES = "plus_one_types";
    static final String PLUS_ONE_TYPES_ITEMS = "plus_one_types_items";
    static final String ADD_EXTRA_PASSENGER_STEP = "add_extra_passenger_step";
    static final String MAX_ALLOWED_PASSENGERS = "max_allowed_passengers";
    static final String MAX_ALLOWED_ITEMS = "max_allowed_items";
    static final String SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE = "show_driver_info_in_wait_for_ride";
    static final String SHOW_ADDITIONAL_SUPPORT_OPTIONS = "show_additional_support_options";
    static final String FORTER_SDK = "forter_sdk";
    static final String CALL_PLUS_ONE_TYPES_ON_LAUNCH = "call_plus_one_types_on_launch";
    static final String VERIFY_WITH_3DS = "verify_with_3ds";
    static final String AUTO_REFILL_WITH_DEFAULT_PM = "auto_refill_with_default_pm";
    /**
     * Shared by save and the getter, so a limit missing from the response and one never fetched
     * both come out as one passenger.
     */
    private static final int DEFAULT_MAX_ALLOWED_PASSENGERS = 1;
    /**
     * The same holds for items: missing anywhere means zero.
     */
    private static final int DEFAULT_MAX_ALLOWED_ITEMS = 0;
    /**
     * These are the booleans save copies from the response. A new boolean toggle must be listed
     * here as well as read by a getter, or it always reads false.
     */
    private static final String[] BOOLEAN_TOGGLES = {BLOCK_ON_DEMAND_BOOKING, ALLOW_PRESCHEDULING_RIDES,
            PRESCHEDULING_V3, SHOW_TRAVEL_REASON_POPUP, PICKUP_AND_DROPOFF_NOTES, PLUS_ONE_TYPES,
            PLUS_ONE_TYPES_ITEMS, ADD_EXTRA_PASSENGER_STEP, SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE,
            SHOW_ADDITIONAL_SUPPORT_OPTIONS, FORTER_SDK, CALL_PLUS_ONE_TYPES_ON_LAUNCH, VERIFY_WITH_3DS,
            AUTO_REFILL_WITH_DEFAULT_PM};

    public FeatureToggleRepository(@NonNull Context context) {
        super(context, FEATURE_TOGGLE_PREFS);
    }

    /** Keeps the city's toggles from the response, replacing those kept before; null keeps nothing. */
    public void save(@Nullable FeatureTogglesResponse response) {
        // Clearing first drops the toggles of any earlier city, including names no longer listed.
        // With a null response the file ends up empty and every getter answers its default.
        SharedPreferences.Editor editor = mSharedPreferences.edit().clear();
        if (response != null) {
            for (String name : BOOLEAN_TOGGLES) {
                // Every listed name is written, enabled or not, so a stored false is explicit
                // rather than a missing key.
                editor.putBoolean(name, response.isEnabled(name));
            }
            // The default handed to the response is the same constant, so a missing value is
            // stored as 1 rather than left out.
            editor.putInt(MAX_ALLOWED_PASSENGERS, response.getInt(MAX_ALLOWED_PASSENGERS, DEFAULT_MAX_ALLOWED_PASSENGERS));
            editor.putInt(MAX_ALLOWED_ITEMS, response.getInt(MAX_ALLOWED_ITEMS, DEFAULT_MAX_ALLOWED_ITEMS));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getters see the new values right after this call.
        editor.apply();
    }

    public boolean shouldBlockOnDemandBooking() {
        return getBoolean(BLOCK_ON_DEMAND_BOOKING, false);
    }

    public boolean allowPreschedulingRides() {
        return getBoolean(ALLOW_PRESCHEDULING_RIDES, false);
    }

    public boolean isPreschedulingV3Enabled() {
        return getBoolean(PRESCHEDULING_V3, false);
    }

    public boolean isShowTravelReasonPopup() {
        return getBoolean(SHOW_TRAVEL_REASON_POPUP, false);
    }

    public boolean isPickupAndDropoffNotesEnabled() {
        return getBoolean(PICKUP_AND_DROPOFF_NOTES, false);
    }

    public boolean isPlusOneTypesEnabled() {
        return getBoolean(PLUS_ONE_TYPES, false);
    }

    public boolean isPlusOneTypesItemsEnabled() {
        return getBoolean(PLUS_ONE_TYPES_ITEMS, false);
    }

    public boolean isAddExtraPassengerStepAllowed() {
        return getBoolean(ADD_EXTRA_PASSENGER_STEP, false);
    }

    /**
     * Returns the stored count as it is; no lower or upper bound is enforced here.
     */
    public int getMaxAllowedPassengersCount() {
        return getInt(MAX_ALLOWED_PASSENGERS, DEFAULT_MAX_ALLOWED_PASSENGERS);
    }

    public int getMaxAllowedItemsCount() {
        return getInt(MAX_ALLOWED_ITEMS, DEFAULT_MAX_ALLOWED_ITEMS);
    }

    public boolean showDriverInfoInWaitForRide() {
        return getBoolean(SHOW_DRIVER_INFO_IN_WAIT_FOR_RIDE, false);
    }

    public boolean showAdditionalSupportOptions() {
        return getBoolean(SHOW_ADDITIONAL_SUPPORT_OPTIONS, false);
    }

    public boolean isFortedSdkEnabled() {
        return getBoolean(FORTER_SDK, false);
    }

    /** Whether the map screen loads the passenger types as soon as it starts. */
    public boolean isCallPlusOneTypesOnLaunch() {
        return getBoolean(CALL_PLUS_ONE_TYPES_ON_LAUNCH, false);
    }

    /** Whether card payments of the city go through 3-D Secure verification. */
    public boolean shouldVerifyWith3ds() {
        return getBoolean(VERIFY_WITH_3DS, false);
    }

    /** Whether ride credit can refill itself from the rider's default payment method. */
    public boolean isAutoRefillWithDefaultPMEnabled() {
        return getBoolean(AUTO_REFILL_WITH_DEFAULT_PM, false);
    }
}
