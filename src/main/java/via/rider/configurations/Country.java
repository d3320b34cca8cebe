/*
 * Describes a phone-number country by its ISO region code, its dialling code as shown and its flag
 * drawable; the display name is worked out from the region code. Two instances are equal when both
 * code strings match. The flag plays no part in equals or hashCode, so a different flag alone
 * doesn't make a different country.
 */
package via.rider.configurations;

import androidx.annotation.DrawableRes;

import java.io.Serializable;
import java.util.Locale;
import java.util.Objects;

/**
 * A country the rider's phone number can belong to: ISO region code (e.g. "IL"), dialling code as
 * shown (e.g. "+972") and its flag.
 */
public class Country implements Serializable {

    private final String iso;
    private final String phoneCode;
    @DrawableRes
    private final int flagResId;

    public Country(String iso, String phoneCode, @DrawableRes int flagResId) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.flagResId = flagResId;
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    @DrawableRes
    public int getFlagResId() {
        return flagResId;
    }

    /** The country's name in the device's language. */
    public String getName() {
        // A Locale with an empty language and this region; getDisplayCountry names the region in
        // the default locale and gives back the code itself when it knows no name.
        return new Locale("", iso).getDisplayCountry();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Country)) return false;
        Country country = (Country) o;
        // Objects.equals lets either code be null; two nulls match.
        return Objects.equals(iso, country.iso) && Objects.equals(phoneCode, country.phoneCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(iso, phoneCode);
    }

    @Override
    public String toString() {
        // Example: "IL +972".
        return iso + " " + phoneCode;
    }
}
