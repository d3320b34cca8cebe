/*
 * Reads and writes a single welcome-message flag in its own preferences store.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/** Whether the rider has already seen the welcome message that follows signing up. */
public class WelcomeMessageRepository extends BaseRepository {

    private static final String WELCOME_MESSAGE_PREFS = "via.rider.repository.WELCOME_MESSAGE_PREFS";
    private static final String WELCOME_MESSAGE_SHOWN = "via.rider.repository.WELCOME_MESSAGE_SHOWN";

    public WelcomeMessageRepository(@NonNull Context context) {
        super(context, WELCOME_MESSAGE_PREFS);
    }

    public boolean isWelcomeMessageShown() {
        // The false default means a rider with nothing stored counts as not having seen the
        // message.
        return getBoolean(WELCOME_MESSAGE_SHOWN, false);
    }

    public void setWelcomeMessageShown(boolean shown) {
        // Passing false makes the message count as unseen again.
        setBoolean(WELCOME_MESSAGE_SHOWN, shown);
    }
}
