// Stand-in for the Braintree payments SDK (no payment service here): cards are declined unless a test's own call accepts them.
package com.braintreepayments.api;

/**
 * Tokenizes cards. By default every card is declined; once a test's own call accepts payments
 * ({@link #setAccepted}, which the rider backend stand-in's setPaymentsAccepted makes), a card gets a
 * nonce made from it: "tokencc_" + brand + "_" + last four digits + "_" + a count.
 */
public class CardClient {
    private static volatile boolean accepted;
    private static int count;
    private final BraintreeClient braintreeClient;

    public CardClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    /** Whether the processor accepts cards (false, the default: declined). */
    public static void setAccepted(boolean accepted) {
        CardClient.accepted = accepted;
    }

    public void tokenize(Card card, CardTokenizeCallback callback) {
        String digits = card.getNumber() == null ? "" : card.getNumber().replaceAll("\\D", "");
        // The SDK sends the card to the Braintree gateway. Here no card is sent, and unless
        // setAccepted(true) was called, the card is declined. The card is also declined with fewer
        // than 12 digits once non-digits are stripped, so "4111 1111 1111 1111" passes with 16 and
        // gives "tokencc_Visa_1111_1" on the first call.
        if (!accepted || digits.length() < 12) {
            callback.onResult(null, BraintreeException.declined("Card tokenization"));
            return;
        }
        String nonce = "tokencc_" + brand(digits) + "_" + digits.substring(digits.length() - 4) + "_" + (++count);
        callback.onResult(new CardNonce(nonce, null), null);
    }

    /** The card's brand by its first digits. */
    static String brand(String digits) {
        if (digits.startsWith("4")) return "Visa";
        if (digits.matches("5[1-5].*|2[2-7].*")) return "MasterCard";
        if (digits.matches("3[47].*")) return "AmEx";
        if (digits.matches("6011.*|65.*")) return "Discover";
        return "Card";
    }
}
