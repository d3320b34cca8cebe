// Stand-in for the Google Pay wallet classes (no payment service here): plain transaction data.
package com.google.android.gms.wallet;

/** Whether a transaction's total is final or an estimate. */
public final class WalletConstants {
    public static final int TOTAL_PRICE_STATUS_ESTIMATED = 2;
    public static final int TOTAL_PRICE_STATUS_FINAL = 3;

    private WalletConstants() {
    }
}
