/*
 * Maps a follow-us option to a SocialItem by its type. The type is compared case-insensitively
 * against five known networks, each with its own icon and name resource, and anything else yields
 * null, so callers can simply skip that option.
 */
package via.rider.util.social;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;

import maacom.saptco.R;
import via.rider.frontend.entity.sharing.FollowUsOption;

/** Makes the follow-us item of a configured option; null for an unknown network or no link. */
public final class SocialItemFactory {

    private SocialItemFactory() {
    }

    @Nullable
    public static SocialItem create(@Nullable FollowUsOption option) {
        // The type and url are checked for null or empty before the type is lower-cased, so
        // neither can be null below.
        if (option == null || TextUtils.isEmpty(option.getType()) || TextUtils.isEmpty(option.getUrl())) {
            return null;
        }
        // Locale.ROOT keeps matching independent of the device language. For example, "LinkedIn"
        // lower-cased under a Turkish locale would get a dotless i and miss the "linkedin" case.
        String type = option.getType().toLowerCase(Locale.ROOT);
        switch (type) {
            case "facebook":
                // The stored type is the lower-cased one; the url is passed on exactly as
                // configured.
                return new SocialItem(type, option.getUrl(), R.drawable.ic_social_facebook, R.string.social_facebook);
            case "twitter":
                return new SocialItem(type, option.getUrl(), R.drawable.ic_social_twitter, R.string.social_twitter);
            case "instagram":
                return new SocialItem(type, option.getUrl(), R.drawable.ic_social_instagram, R.string.social_instagram);
            case "linkedin":
                return new SocialItem(type, option.getUrl(), R.drawable.ic_social_linkedin, R.string.social_linkedin);
            case "youtube":
                return new SocialItem(type, option.getUrl(), R.drawable.ic_social_youtube, R.string.social_youtube);
            default:
                return null;
        }
    }
}
