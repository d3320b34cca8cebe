package via.rider.configurations;

import androidx.annotation.DrawableRes;

import java.io.Serializable;

/**
 * A country a phone number can belong to: its ISO code, its dialling code (e.g. "+972") and its flag.
 * Serializable so the country search screen can pass it back in an Intent.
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
}
