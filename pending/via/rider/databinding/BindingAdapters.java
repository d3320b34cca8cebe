package via.rider.databinding;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.databinding.BindingAdapter;

import via.rider.util.TypefaceUtils;

/**
 * The app's static binding adapters, which the binding classes call for the layout attributes
 * that the views do not handle themselves.
 */
public class BindingAdapters {

    /** app:imageResource: a drawable resource id; 0 clears the image. */
    @BindingAdapter("imageResource")
    public static void setImageResource(ImageView view, @DrawableRes int resId) {
        if (resId == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(resId);
        }
    }

    /** app:textAttribute: the typeface name (as "sans-serif-medium"); null or empty keeps the current one. */
    @BindingAdapter("textAttribute")
    public static void setTextAttribute(TextView view, String typefaceName) {
        if (typefaceName != null && !typefaceName.isEmpty()) {
            view.setTypeface(TypefaceUtils.getTypefaceByName(view.getContext(), typefaceName));
        }
    }
}
