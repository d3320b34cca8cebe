/*
 * Builds its two children in code: a text view that takes all the spare width, followed by a fixed
 * arrow glyph. setAnswerHint writes the hint and also uses it as the bar's accessibility
 * description.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A tappable bar that links to another screen: a hint text followed by an arrow.
 */
public class CustomLinkerBar extends LinearLayout {
    private final TextView hintView;

    public CustomLinkerBar(@NonNull Context context) {
        this(context, null);
    }

    public CustomLinkerBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setFocusable(true);
        // 12 dp turned into pixels; at density 2.0 that is 24 px on every side.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        hintView = new TextView(context);
        // Width 0 with weight 1 lets the hint fill the row, leaving the arrow at its natural width
        // at the end.
        addView(hintView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        TextView arrow = new TextView(context);
        arrow.setText("\u203A");
        // The arrow is decoration; screen readers announce the bar through its content description
        // instead.
        arrow.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAnswerHint(@Nullable CharSequence hint) {
        hintView.setText(hint);
        setContentDescription(hint);
    }

    public CharSequence getAnswerHint() {
        return hintView.getText();
    }
}
