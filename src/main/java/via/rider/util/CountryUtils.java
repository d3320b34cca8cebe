/*
 * Builds Country values from ISO region codes using libphonenumber's dialling codes, and picks one
 * for the device. Every lookup goes through countryOf, which gives null for a region with no known
 * code. The public lookups replace that null with the country from getCurrentCountry. formatE164
 * stands apart and normalises a phone number string.
 */
package via.rider.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import maacom.saptco.R;
import via.rider.configurations.Country;

/**
 * Countries for phone numbers (from libphonenumber's regions) and phone number formatting.
 */
public final class CountryUtils {

    /**
     * The last resort when the SIM, the network and the locale give no known region.
     */
    private static final String FALLBACK_ISO = "US";

    private CountryUtils() {
    }

    private static PhoneNumberUtil phoneUtil() {
        return PhoneNumberUtil.getInstance();
    }

    /**
     * Only these two regions have their own flag icon; every other region gets the generic one.
     */
    private static int flagFor(String iso) {
        switch (iso) {
            case "US":
                return R.mipmap.us_flag;
            case "IL":
                return R.mipmap.il_flag;
            default:
                return R.mipmap.flag_generic;
        }
    }

    @Nullable
    private static Country countryOf(@Nullable String iso) {
        if (TextUtils.isEmpty(iso)) {
            return null;
        }
        // Uppercased because telephony reports codes in lower case, so "il" becomes "IL".
        String region = iso.toUpperCase(Locale.ROOT);
        // libphonenumber returns 0 for a region it doesn't know, such as "ZZ", and that becomes
        // null. "IL" gives 972 and so the dialling code "+972".
        int code = phoneUtil().getCountryCodeForRegion(region);
        return code == 0 ? null : new Country(region, "+" + code, flagFor(region));
    }

    /** The device's country: SIM, then network, then locale; the US when none is known. */
    public static Country getCurrentCountry(Context context) {
        Country country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            // The SIM country comes first. With no SIM it is an empty string, which gives null, so
            // the network country is tried next.
            country = countryOf(telephony.getSimCountryIso());
            if (country == null) {
                country = countryOf(telephony.getNetworkCountryIso());
            }
        }
        if (country == null) {
            country = countryOf(Locale.getDefault().getCountry());
        }
        return country != null ? country : countryOf(FALLBACK_ISO);
    }

    /** Every country that has a dialling code, by name in the device's language. */
    public static List<Country> getCountries() {
        List<Country> countries = new ArrayList<>();
        for (String region : phoneUtil().getSupportedRegions()) {
            Country country = countryOf(region);
            if (country != null) {
                countries.add(country);
            }
        }
        // Sorted by Country.getName, ignoring case, so the order depends on how Country names each
        // region.
        Collections.sort(countries, (first, second) -> first.getName().compareToIgnoreCase(second.getName()));
        return countries;
    }

    public static Country getDefaultCountry(Context context) {
        return getCurrentCountry(context);
    }

    /** The country of this ISO code, or the device's country when the code is unknown. */
    public static Country getCountryByIso(Context context, @Nullable String iso) {
        Country country = countryOf(iso);
        return country != null ? country : getCurrentCountry(context);
    }

    public static Country getCountryByIsoCode(Context context, @Nullable String iso) {
        return getCountryByIso(context, iso);
    }

    /** The main country of this dialling code ("+972" or "972"), else the device's country. */
    public static Country getCountryByPhoneCode(Context context, @Nullable String phoneCode) {
        if (!TextUtils.isEmpty(phoneCode)) {
            try {
                // The plus is removed before trimming, so "+972", "972" and " 972 " all parse to
                // 972. Input such as "+" alone throws and falls back to the device country.
                int code = Integer.parseInt(phoneCode.replace("+", "").trim());
                // For a code shared by several regions, libphonenumber names the main one, so 1
                // gives "US". An unused code gives "ZZ", which countryOf rejects.
                Country country = countryOf(phoneUtil().getRegionCodeForCountryCode(code));
                if (country != null) {
                    return country;
                }
            } catch (NumberFormatException ignored) {
                // not a dialling code
            }
        }
        return getCurrentCountry(context);
    }

    /**
     * The number in E.164 form ("+972 54-123-4567" gives "+972541234567"); a number that can't be
     * parsed comes back as its digits after a "+".
     */
    public static String formatE164(@Nullable String number) {
        if (TextUtils.isEmpty(number)) {
            // Null or empty input gives an empty string, not "+".
            return "";
        }
        // A leading plus is added because parsing with the unknown region "ZZ" needs the number in
        // international form.
        String withPlus = number.trim().startsWith("+") ? number.trim() : "+" + number.trim();
        try {
            Phonenumber.PhoneNumber parsed = phoneUtil().parse(withPlus, "ZZ");
            // Formats without validating, so a number that parses but is not valid still comes
            // back in E.164 shape.
            return phoneUtil().format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            // Drops every non-digit, including the plus already added, and then puts one plus
            // back; for example, "abc" gives "+".
            return "+" + withPlus.replaceAll("[^0-9]", "");
        }
    }

    public static String formatPhoneNumber(@Nullable String number) {
        return formatE164(number);
    }
}
