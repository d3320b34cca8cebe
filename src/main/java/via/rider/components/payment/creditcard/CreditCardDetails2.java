/*
 * Wraps the typed number in CardNumber, which keeps digits only, and pairs it with the expiry, CVV
 * and zip. The brand is derived from those digits by CardType.fromNumber on each call. isValid
 * combines the Luhn check on the number with checks on the month and the CVV, whose length depends
 * on the brand.
 */
package via.rider.components.payment.creditcard;

import androidx.annotation.Nullable;

import java.io.Serializable;

import via.rider.account.model.CardExpiryDate;

/**
 * A card as the rider typed it into the card form: number, expiry, CVV and, where asked, the
 * billing zip. It knows the card's brand from the number and whether the whole card is valid.
 */
public class CreditCardDetails2 implements Serializable {

    /** Card brands told apart by the number's first digits. */
    public enum CardType {
        VISA("Visa"), MASTERCARD("MasterCard"), AMEX("American Express"), DISCOVER("Discover"),
        DINERS("Diners Club"), JCB("JCB"), UNKNOWN("Unknown");

        private final String typeName;

        CardType(String typeName) {
            this.typeName = typeName;
        }

        public String getTypeName() {
            return typeName;
        }

        /**
         * Tests prefixes of the digits; e.g. "371449..." gives AMEX, "6011..." DISCOVER and
         * "36..." DINERS; anything else, or null or empty input, gives UNKNOWN.
         */
        public static CardType fromNumber(@Nullable String digits) {
            if (digits == null || digits.isEmpty()) return UNKNOWN;
            if (digits.startsWith("4")) return VISA;
            if (digits.matches("^(5[1-5]|2[2-7]).*")) return MASTERCARD;
            if (digits.matches("^3[47].*")) return AMEX;
            if (digits.matches("^(6011|65|64[4-9]).*")) return DISCOVER;
            if (digits.matches("^3(0[0-5]|[689]).*")) return DINERS;
            if (digits.startsWith("35")) return JCB;
            return UNKNOWN;
        }
    }

    /** The card number, kept as its digits only. */
    public static class CardNumber implements Serializable {
        private final String digits;

        public CardNumber(@Nullable String number) {
            // Every non-digit is dropped, so "4111 1111-1111 1111" keeps 16 digits; null gives an
            // empty number.
            this.digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        }

        public String getNumber() { return digits; }

        public String getRawNumber() { return digits; }

        public String getValue() { return digits; }

        public String getLastFourDigits() {
            // A number of four digits or fewer comes back whole.
            return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
        }

        /** All digits but the last four replaced by '*'. */
        public String getMaskedNumber() {
            StringBuilder masked = new StringBuilder();
            // Runs length minus 4 times, so 16 digits give 12 stars and numbers of four digits or
            // fewer get none.
            for (int i = 0; i < digits.length() - 4; i++) masked.append('*');
            return masked.append(getLastFourDigits()).toString();
        }

        /** True for 12 to 19 digits passing the Luhn check. */
        public boolean isValid() {
            if (digits.length() < 12 || digits.length() > 19) return false;
            int sum = 0;
            boolean doubleIt = false;
            for (int i = digits.length() - 1; i >= 0; i--) {
                int d = digits.charAt(i) - '0';
                // Every second digit from the right is doubled, and 9 is taken from results over
                // 9. E.g. for 4111111111111111, the eight undoubled 1s make 8, the seven doubled
                // 1s make 14 and the doubled 4 makes 8, so the sum is 30, which ends in 0 and
                // passes.
                if (doubleIt) {
                    d *= 2;
                    if (d > 9) d -= 9;
                }
                sum += d;
                doubleIt = !doubleIt;
            }
            return sum % 10 == 0;
        }

        @Override
        public String toString() {
            // Gives the masked form rather than the digits.
            return getMaskedNumber();
        }
    }

    private final CardNumber cardNumber;
    private final CardExpiryDate expiryDate;
    private final String cvv;
    @Nullable
    private final String postalCode;

    public CreditCardDetails2(String cardNumber, CardExpiryDate expiryDate, String cvv, @Nullable String postalCode) {
        this.cardNumber = new CardNumber(cardNumber);
        this.expiryDate = expiryDate;
        // A null CVV becomes empty, so the pattern check in isValid still runs and simply fails.
        this.cvv = cvv == null ? "" : cvv;
        this.postalCode = postalCode;
    }

    public CardNumber getCardNumber() { return cardNumber; }

    public CardExpiryDate getExpiryDate() { return expiryDate; }

    public CardExpiryDate getExpiration() { return expiryDate; }

    public String getCvv() { return cvv; }

    /** The billing zip; an empty string when none was asked for. */
    public String getPostalCode() { return postalCode == null ? "" : postalCode; }

    public String getZipCode() { return getPostalCode(); }

    public boolean hasZipCode() { return postalCode != null && !postalCode.isEmpty(); }

    public CardType getCardType() { return CardType.fromNumber(cardNumber.getNumber()); }

    public String getMaskedNumber() { return cardNumber.getMaskedNumber(); }

    /** A valid number, a real month and a 3 or 4 digit CVV (4 for American Express). */
    public boolean isValid() {
        if (!cardNumber.isValid() || expiryDate == null) return false;
        int month;
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing month is
            // caught here as well.
            month = Integer.parseInt(expiryDate.getMonth());
        } catch (NumberFormatException e) {
            return false;
        }
        if (month < 1 || month > 12) return false;
        // AMEX is told from the number, so e.g. a 34... number needs 4 CVV digits and any other
        // brand needs 3.
        int cvvLength = getCardType() == CardType.AMEX ? 4 : 3;
        return cvv.matches("[0-9]{" + cvvLength + "}");
    }
}
