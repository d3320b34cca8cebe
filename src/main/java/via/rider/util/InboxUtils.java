/*
 * Reads the unread message count from Leanplum's inbox and shows a count on the launcher icon
 * through ShortcutBadger, using the context ViaInfra gives.
 */
package via.rider.util;

import com.leanplum.Leanplum;

import me.leolin.shortcutbadger.ShortcutBadger;
import via.rider.infra.ViaInfra;

/** The rider's message inbox: its unread count and the launcher badge that shows it. */
public final class InboxUtils {

    private InboxUtils() {
    }

    public static int getUnreadCount() {
        return Leanplum.getInbox().unreadCount();
    }

    /** Shows the count on the launcher icon; zero clears the badge. */
    public static void updateBadge(int count) {
        // A negative count is raised to 0, so it clears the badge.
        ShortcutBadger.applyCount(ViaInfra.getContext(), Math.max(0, count));
    }
}
