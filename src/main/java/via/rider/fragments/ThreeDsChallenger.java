/*
 * Returns a Single that has already failed, so subscribers only ever reach onError: an empty
 * payment action gives IllegalArgumentException, any other gives ChallengeDeclinedException, and
 * no nonce is ever emitted.
 */
package via.rider.fragments;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import io.reactivex.Single;

/**
 * Runs a card's 3-D Secure challenge for a payment action and answers the payment nonce. No 3-D
 * Secure service can be reached from this build, so every challenge is declined.
 */
public final class ThreeDsChallenger {

    /** The challenge did not pass: the card issuer's answer was a refusal or never came. */
    public static final class ChallengeDeclinedException extends Exception {
        ChallengeDeclinedException(String message) {
            super(message);
        }
    }

    private ThreeDsChallenger() {
    }

    @NonNull
    public static Single<String> startChallenge(@NonNull Context context, String paymentAction) {
        // TextUtils.isEmpty counts null and the empty string alike, so both fail here, before the
        // decline below is reached.
        if (TextUtils.isEmpty(paymentAction)) {
            return Single.error(new IllegalArgumentException("no payment action to challenge"));
        }
        return Single.error(new ChallengeDeclinedException("3-D Secure challenge declined"));
    }
}
