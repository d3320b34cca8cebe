/*
 * A text view that turns on uniform autosizing only in its two-argument constructor, the one
 * layout inflation calls; the other constructors keep the normal fixed text size.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A text view whose text shrinks to fit its width (autosize, uniform).
 */
public class SizeAdjustingTextView extends AppCompatTextView {

    public SizeAdjustingTextView(Context context) {
        super(context);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so the view exists first; default autosize uses the platform's default
        // minimum, maximum and step sizes.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
