/*
 * Maps server menu type strings to side-menu entries and gives each entry an optional preference
 * key for its toolbar title. convertType trims the type, upper-cases it in the US locale and
 * compares the result against the constant names in a linear walk of values(). Matching therefore
 * ignores case and surrounding spaces, but not inner differences such as a hyphen in place of an
 * underscore. Entries built with null have no stored title.
 */
package via.rider.model;

import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * The entries of the side menu. The server's menu names each by its type (the constant's name in
 * lower case); entries whose screen takes its toolbar title from the menu keep that title under
 * their preference key.
 */
public enum NavigationDrawerItem {
    /**
     * A null key marks an entry whose toolbar title is not kept under a preference.
     */
    EDIT_PROFILE(null),
    FAVORITES("via.rider.repository.FAVORITES_TOOLBAR_TITLE"),
    PROMO_CODES("via.rider.repository.PROMO_CODES_TOOLBAR_TITLE"),
    SHARE("via.rider.repository.SHARE_TOOLBAR_TITLE"),
    FREE_RIDES(null),
    RIDE_CREDIT("via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE"),
    BILLING("via.rider.repository.BILLING_TOOLBAR_TITLE"),
    VIAPASS("via.rider.repository.VIAPASS_TOOLBAR_TITLE"),
    WEB_TICKETS("via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE"),
    PURCHASE_WEB_TICKETS("via.rider.repository.PURCHASE_WEB_TICKETS_TOOLBAR_TITLE"),
    SCAN_TICKET("via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE"),
    /**
     * This key's name differs from the constant's name, so code must look it up with
     * getTitlePrefKey rather than build it from the name.
     */
    MANUAL_TICKET("via.rider.repository.ADD_WEB_TICKETS_TOOLBAR_TITLE"),
    RIDE_HISTORY("via.rider.repository.HISTORY_TOOLBAR_TITLE"),
    INBOX("via.rider.repository.INBOX_TOOLBAR_TITLE"),
    SCHEDULED_RIDES("via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE"),
    TICKETS("via.rider.repository.TICKETS_TOOLBAR_TITLE"),
    CONTACT_US(null),
    HELP_CENTER("via.rider.repository.HELP_CENTER_TOOLBAR_TITLE"),
    FEEDBACK(null),
    CONCESSION_VISUALIZATION("via.rider.repository.CONCESSIONS_TOOLBAR_TITLE"),
    EXTERNAL_APP_LINK(null),
    URL(null);

    @Nullable
    private final String titlePrefKey;

    NavigationDrawerItem(@Nullable String titlePrefKey) {
        this.titlePrefKey = titlePrefKey;
    }

    /** The preference key under which the menu's label for this entry is kept; null when none is. */
    @Nullable
    public String getTitlePrefKey() {
        return titlePrefKey;
    }

    /** The entry a server menu type names, or null for a type this app does not know. */
    @Nullable
    public static NavigationDrawerItem convertType(@Nullable String type) {
        if (type == null) {
            return null;
        }
        // Locale.US keeps upper-casing the same whatever the device language, so " viapass "
        // becomes "VIAPASS" and matches. Under a Turkish locale, "i" would not upper-case to "I".
        String name = type.trim().toUpperCase(Locale.US);
        // values() builds a fresh array on each call, and the walk stops at the first equal name;
        // no two of the 22 names are the same.
        for (NavigationDrawerItem item : values()) {
            if (item.name().equals(name)) {
                return item;
            }
        }
        // An unknown, empty or blank type ends here as null.
        return null;
    }
}
