/*
 * Stacks two text views that it creates itself, the title on top, in a vertical LinearLayout; the
 * setters and getters read and write those views directly.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/** A row of the payment screen: a title (e.g. "Balance") over its value (e.g. "$12.00"). */
public class PaymentMethodItem extends LinearLayout {

    private final TextView titleView;
    private final TextView textView;

    public PaymentMethodItem(Context context) {
        this(context, null);
    }

    public PaymentMethodItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        textView = new TextView(context);
        // The children are added in code, so any children given in XML come after them.
        addView(titleView);
        addView(textView);
    }

    public void setTitle(@Nullable CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Takes a string resource id; the CharSequence overload takes the text itself.
     */
    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setText(@Nullable CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public CharSequence getText() {
        return textView.getText();
    }
}
