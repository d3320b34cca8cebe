package via.rider.databinding;

import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.databinding.BindingAdapter;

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
}
