/*
 * Keeps a single flag in its own preferences store, read and written through one getter and one
 * setter.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/** Whether the verification email was sent again since the rider last asked for the profile. */
public class EmailVerificationRepository extends BaseRepository {

    private static final String EMAIL_VERIFICATION_PREFS = "via.rider.repository.EMAIL_VERIFICATION_PREFS";
    private static final String EMAIL_RESENT = "via.rider.repository.EMAIL_RESENT";

    public EmailVerificationRepository(@NonNull Context context) {
        super(context, EMAIL_VERIFICATION_PREFS);
    }

    public boolean isEmailResent() {
        // False until the flag is first saved.
        return getBoolean(EMAIL_RESENT, false);
    }

    public void setEmailResent(boolean emailResent) {
        saveBoolean(EMAIL_RESENT, emailResent);
    }
}
