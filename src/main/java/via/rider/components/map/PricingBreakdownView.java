/*
 * A plain vertical LinearLayout, so added price lines stack top to bottom. Only the XML-inflation
 * constructor exists, so it is created from a layout.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * The panel of the proposal drawer that lists a proposal's price lines; the drawer shows and hides
 * it as a whole.
 */
public class PricingBreakdownView extends LinearLayout {

    public PricingBreakdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
