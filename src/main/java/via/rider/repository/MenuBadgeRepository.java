/*
 * Reads the two badge counts from their own preferences file. Both read 0 until written, and
 * nothing in this class writes them.
 */
package via.rider.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.infra.repository.BaseRepository;

/** The counts the menu badge shows: unread inbox messages and upcoming prescheduled rides. */
public class MenuBadgeRepository extends BaseRepository {

    private static final String MENU_BADGE_PREFS = "via.rider.repository.MENU_BADGE_PREFS";
    private static final String INBOX_MESSAGES_COUNT = "via.rider.repository.INBOX_MESSAGES_COUNT";
    private static final String PRESCHEDULED_RIDES_COUNT = "via.rider.repository.PRESCHEDULED_RIDES_COUNT";

    public MenuBadgeRepository(@NonNull Context context) {
        super(context, MENU_BADGE_PREFS);
    }

    public int getInboxMessagesCount() {
        return getInt(INBOX_MESSAGES_COUNT, 0);
    }

    public int getPrescheduledRidesCount() {
        return getInt(PRESCHEDULED_RIDES_COUNT, 0);
    }

    /**
     * Removes both keys rather than writing zeros, so the getters fall back to their default of 0.
     */
    public void drop() {
        remove(INBOX_MESSAGES_COUNT);
        remove(PRESCHEDULED_RIDES_COUNT);
    }
}
