// Stand-in for the Braintree payments SDK (no payment service here): every payment request is declined.
package com.braintreepayments.api;

/** A local (bank) payment: its type, amount and currency. */
public class LocalPaymentRequest {
    private String paymentType;
    private String amount;
    private String currencyCode;

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}
