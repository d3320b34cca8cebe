/*
 * Builds the display name from a PersonName, using the rider configuration's sign-up settings to
 * learn which account fields are hidden. format collects the trimmed, non-blank parts in order,
 * and formatName simply delegates to it.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The rider's name as shown on screen: first, middle and last name joined by spaces, leaving out a
 * part whose account field ("first_name", "last_name") the rider configuration hides.
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    @NonNull
    public static String format(@Nullable Context context, @Nullable RiderConfigurationRepository configuration, @Nullable PersonName name) {
        if (name == null) {
            return "";
        }
        // With no configuration, no sign-up settings or no list, the hidden list is empty and
        // every part shows.
        List<String> hidden = hiddenFields(configuration);
        List<String> parts = new ArrayList<>();
        addPart(parts, hidden.contains("first_name") ? null : name.getFirstName());
        // The middle name has no hidden-field key, so it is shown whenever it is present.
        addPart(parts, name.getMiddleName());
        addPart(parts, hidden.contains("last_name") ? null : name.getLastName());
        // Blank parts were dropped, so no double spaces appear: first " Ann ", middle "", last
        // "Lee" with "last_name" hidden gives "Ann".
        return TextUtils.join(" ", parts);
    }

    @NonNull
    public static String formatName(@Nullable Context context, @Nullable RiderConfigurationRepository configuration, @Nullable PersonName name) {
        return format(context, configuration, name);
    }

    private static void addPart(List<String> parts, @Nullable String part) {
        if (part != null && !part.trim().isEmpty()) {
            parts.add(part.trim());
        }
    }

    @NonNull
    private static List<String> hiddenFields(@Nullable RiderConfigurationRepository configuration) {
        List<String> keys = new ArrayList<>();
        SignUpConfigurations signUp = configuration != null ? configuration.getSignUpConfigurations() : null;
        List<HiddenAccountFields> fields = signUp != null ? signUp.getHiddenAccountFields() : null;
        if (fields != null) {
            for (HiddenAccountFields field : fields) {
                // Null entries and entries without a key are skipped, so they hide nothing.
                if (field != null && field.getKey() != null) {
                    keys.add(field.getKey());
                }
            }
        }
        return keys;
    }
}
