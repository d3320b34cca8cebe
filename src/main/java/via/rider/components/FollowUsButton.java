/*
 * Built in code and set up by bind, which takes the icon, description and link from a SocialItem.
 * A click opens the link with an ACTION_VIEW intent started from the given activity.
 */
package via.rider.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import via.rider.infra.logging.ViaLogger;
import via.rider.util.social.SocialItem;

/**
 * One button of the support screen's "follow us" bar: shows a social network's icon and opens its
 * page when clicked.
 */
public class FollowUsButton extends AppCompatImageButton {
    private static final ViaLogger logger = ViaLogger.getLogger(FollowUsButton.class);

    public FollowUsButton(@NonNull Context context) {
        super(context);
    }

    public void bind(@NonNull Activity activity, @NonNull SocialItem socialItem) {
        setImageResource(socialItem.getIconRes());
        setContentDescription(activity.getString(socialItem.getNameRes()));
        // The URL is read from the item at each click, not when the button is bound.
        setOnClickListener(v -> openPage(activity, socialItem.getUrl()));
    }

    private void openPage(Activity activity, String url) {
        // With a null or empty URL the click does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            // If no app can handle the link, startActivity throws ActivityNotFoundException; it is
            // logged, and the click has no other effect.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logger.error("No application can open " + url, e);
        }
    }
}
