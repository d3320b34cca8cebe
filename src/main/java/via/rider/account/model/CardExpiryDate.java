package via.rider.account.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * A card's expiry: month ("01" to "12") and year as two digits ("27" for 2027); written "MM/YY".
 */
public class CardExpiryDate implements Serializable {

    private final String month;
    private final String year;

    public CardExpiryDate(String month, String year) {
        this.month = month;
        this.year = year;
    }

    /** Reads "MM/YY" (or "MMYY"); null when the text has another form. */
    public static CardExpiryDate parse(String text) {
        if (text == null) {
            return null;
        }
        String digits = text.replaceAll("[^0-9]", "");
        return digits.length() == 4 ? new CardExpiryDate(digits.substring(0, 2), digits.substring(2)) : null;
    }

    public String getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    @NonNull
    @Override
    public String toString() {
        return month + "/" + year;
    }
}
