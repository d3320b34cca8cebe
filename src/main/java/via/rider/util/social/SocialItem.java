/*
 * Holds a network's type string, page link, and the drawable and string resource ids for its
 * follow-us button, all fixed at construction. SocialItemFactory fills these in from a configured
 * option.
 */
package via.rider.util.social;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * A social network the operator can be followed on, as a follow-us button shows it: its icon, its
 * name for screen readers, and its page.
 */
public class SocialItem {

    /**
     * The lower-cased network name the factory matched, such as "twitter".
     */
    private final String type;
    private final String url;
    @DrawableRes
    private final int iconRes;
    @StringRes
    private final int nameRes;

    public SocialItem(@NonNull String type, @NonNull String url, @DrawableRes int iconRes, @StringRes int nameRes) {
        this.type = type;
        this.url = url;
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    @StringRes
    public int getNameRes() {
        return nameRes;
    }
}
