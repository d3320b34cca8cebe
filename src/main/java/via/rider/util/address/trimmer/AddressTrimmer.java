/*
 * Trims addresses against a set of every ISO country's name, built once in the single shared
 * instance. Whitespace is collapsed, trailing commas are dropped, and the last comma-separated
 * part is removed when it exactly equals a country name.
 */
package via.rider.util.address.trimmer;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Shortens geocoded addresses for display: the trailing country ("Dizengoff St 50, Tel Aviv-Yafo,
 * Israel" gives "Dizengoff St 50, Tel Aviv-Yafo") and stray spaces and commas are dropped.
 */
public final class AddressTrimmer {

    private static final AddressTrimmer INSTANCE = new AddressTrimmer();

    /** Country names, lower case, in English and in the device's language. */
    private final Set<String> countryNames = new HashSet<>();

    private AddressTrimmer() {
        // Names in the device language are those current when the class first loads, so a later
        // language change is not reflected in the set.
        for (String iso : Locale.getISOCountries()) {
            Locale country = new Locale("", iso);
            countryNames.add(country.getDisplayCountry(Locale.ENGLISH).toLowerCase(Locale.ROOT));
            countryNames.add(country.getDisplayCountry().toLowerCase(Locale.ROOT));
        }
    }

    public static AddressTrimmer getInstance() {
        return INSTANCE;
    }

    @Nullable
    public String trim(@Nullable String address) {
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        // Worked example: "  Main St 5 ,  Lyon, France, " first becomes "Main St 5 , Lyon,
        // France," and then "Main St 5 , Lyon, France"; the country check below then cuts it to
        // "Main St 5 , Lyon".
        String result = address.trim().replaceAll("\\s+", " ").replaceAll("(,\\s*)+$", "");
        int lastComma = result.lastIndexOf(',');
        // A comma at index 0 never counts. Only one trailing part is checked, so "X, France,
        // France" keeps one "France". Because the comparison is lower-cased on both sides,
        // "FRANCE" also matches.
        if (lastComma > 0) {
            String last = result.substring(lastComma + 1).trim().toLowerCase(Locale.ROOT);
            if (countryNames.contains(last)) {
                result = result.substring(0, lastComma).trim();
            }
        }
        return result;
    }
}
