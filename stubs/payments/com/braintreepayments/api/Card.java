// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined unless a test's own call accepts it.
package com.braintreepayments.api;

/** The card details to tokenize. */
public class Card {
    private String number;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private String postalCode;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExpirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public void setExpirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getNumber() {
        return number;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}
