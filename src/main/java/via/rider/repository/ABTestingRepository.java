/*
 * Reads A/B test variables from their own preferences store, where each is kept as a string under
 * its name. The typed readers parse that string, and an absent or unparsable value falls back to
 * the default given. getAbValuesMap collects only the fixed rider keys that have a value.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import via.rider.RiderConsts;
import via.rider.infra.repository.BaseRepository;

/**
 * The A/B test variables the rider's session was assigned, kept by name as strings; a variable
 * never assigned reads as the caller's default.
 */
public class ABTestingRepository extends BaseRepository {

    private static final String AB_TESTING_PREFS = "via.rider.repository.AB_TESTING_PREFS";

    public ABTestingRepository(@NonNull Context context) {
        super(context, AB_TESTING_PREFS);
    }

    @Nullable
    public String getABStringVariable(@NonNull String name) {
        // Null when the variable was never assigned.
        return getString(name, null);
    }

    @NonNull
    public Integer getABIntegerVariable(@NonNull String name, int defaultValue) {
        // Read as a string and parsed here, so an integer stored as text still reads as a number.
        String value = getString(name, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trims before parsing: " 12 " gives 12, while "abc" or "1.5" fall back to the
            // default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean isABBooleanEnabled(@NonNull String name, boolean defaultValue) {
        String value = getString(name, null);
        // An absent value gives the default, but a present value decides alone: "TRUE" is true,
        // and "yes" or "1" are false, not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public boolean isABBooleanEnabled(@NonNull String name) {
        // With no default, a variable never assigned reads as off.
        return isABBooleanEnabled(name, false);
    }

    /** The assigned values of the rider A/B keys (RiderConsts.AB_TEST_KEYS), sent with proposal requests. */
    @NonNull
    public Map<String, String> getAbValuesMap() {
        Map<String, String> values = new HashMap<>();
        for (String key : RiderConsts.AB_TEST_KEYS) {
            String value = getString(key, null);
            // Keys with no assigned value are left out rather than sent empty, so the map may be
            // smaller than the key list.
            if (value != null) {
                values.put(key, value);
            }
        }
        return values;
    }
}
