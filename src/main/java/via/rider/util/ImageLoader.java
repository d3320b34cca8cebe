/*
 * Loads a URL into an ImageView with Glide and falls back to a placeholder drawable. loadIcon is
 * the same call.
 */
package via.rider.util;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

/**
 * Loads pictures from the server into views (Glide), showing the placeholder meanwhile and when
 * there is no address or the load fails.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(@Nullable String url, @DrawableRes int placeholder, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing cancels any earlier load for this view, so a slower earlier request cannot
            // replace the placeholder afterwards, for example in a reused list row.
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(placeholder);
            return;
        }
        // The placeholder is shown while loading and again if the load fails.
        Glide.with(imageView).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadIcon(@Nullable String url, @DrawableRes int placeholder, ImageView imageView) {
        loadImage(url, placeholder, imageView);
    }
}
