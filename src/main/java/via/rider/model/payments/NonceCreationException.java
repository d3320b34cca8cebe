/*
 * Reports a failed or cancelled payment nonce, telling the two apart by whether a cause is
 * present.
 */
package via.rider.model.payments;

import androidx.annotation.Nullable;

/**
 * A payment nonce could not be made. With a cause, the payment SDK failed; without one, the rider
 * backed out, and the request code of the cancelled screen is kept as the cancel request code.
 */
public class NonceCreationException extends Exception {

    private final int requestCode;

    public NonceCreationException(@Nullable Throwable cause, int requestCode) {
        // The message carries the request code only in the cancelled case.
        super(cause == null ? "Nonce creation cancelled (" + requestCode + ")" : "Nonce creation failed", cause);
        this.requestCode = requestCode;
    }

    /** The request code when the rider cancelled; null when the creation failed. */
    @Nullable
    public Integer getCancelRequestCode() {
        // For example, a cancel with code 5 answers 5; with any cause it answers null, although
        // the code is still stored.
        return getCause() == null ? requestCode : null;
    }
}
