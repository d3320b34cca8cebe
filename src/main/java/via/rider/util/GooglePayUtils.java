/*
 * Formats prices and currency codes for Google Pay: cents become a decimal string, and a currency
 * name becomes an ISO 4217 code with a fallback.
 */
package via.rider.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Currency;
import java.util.Locale;

/** Amounts and currencies in the form Google Pay's transaction info takes. */
public final class GooglePayUtils {

    private GooglePayUtils() {
    }

    /** Cents as a decimal price with two digits: 1250 gives "12.50", -5 gives "-0.05". */
    public static String toPriceString(int priceInCents) {
        // Widening to long before Math.abs keeps Integer.MIN_VALUE positive. On an int, abs of
        // that value would overflow.
        long abs = Math.abs((long) priceInCents);
        // The sign is written separately because abs / 100 loses it for small amounts. For -5, abs
        // / 100 is 0 and abs % 100 is 5, giving "-0.05".
        return String.format(Locale.US, "%s%d.%02d", priceInCents < 0 ? "-" : "", abs / 100, abs % 100);
    }

    /**
     * The ISO 4217 code of the currency ("ils" gives "ILS"); an empty or unknown currency gives the
     * currency of the device's locale (US dollars when the locale names no country).
     */
    public static String toCurrencyCode(@Nullable String currency) {
        if (!TextUtils.isEmpty(currency)) {
            try {
                // Currency.getInstance accepts only upper-case codes and throws
                // IllegalArgumentException for unknown ones, so " ils " is trimmed and upper-cased
                // first.
                return Currency.getInstance(currency.trim().toUpperCase(Locale.ROOT)).getCurrencyCode();
            } catch (IllegalArgumentException unknown) {
                // falls back below
            }
        }
        try {
            // Currency.getInstance throws for a locale that has no country, which leads to the USD
            // fallback.
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException noCountry) {
            return "USD";
        }
    }
}
