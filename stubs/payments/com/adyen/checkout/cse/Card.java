// Stand-in for Adyen client-side card encryption (no payment service here): encryption is refused.
package com.adyen.checkout.cse;

/** Card details before encryption. */
public final class Card {
    private final String number;
    private final int expiryMonth;
    private final int expiryYear;
    private final String securityCode;

    private Card(Builder builder) {
        this.number = builder.number;
        this.expiryMonth = builder.expiryMonth;
        this.expiryYear = builder.expiryYear;
        this.securityCode = builder.securityCode;
    }

    public static final class Builder {
        private String number;
        private int expiryMonth;
        private int expiryYear;
        private String securityCode;

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setExpiryDate(int expiryMonth, int expiryYear) {
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            return this;
        }

        public Builder setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
