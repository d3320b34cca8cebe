/*
 * An AppCompatTextView that can change its font family at run time while keeping the current bold
 * or italic style.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used in layouts and found by id.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the font by family name (as "sans-serif-medium"), keeping the current style.
     */
    public void setFontFamily(String fontFamily) {
        // Null or empty names leave the font unchanged.
        if (TextUtils.isEmpty(fontFamily)) {
            return;
        }
        // A view with no typeface yet falls back to NORMAL; a bold view stays bold in the new
        // family.
        int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
        setTypeface(Typeface.create(fontFamily, style));
    }

    /**
     * Does exactly what setFontFamily does.
     */
    public void applyTypeface(String fontFamily) {
        setFontFamily(fontFamily);
    }
}
