/*
 * Overrides measuring only: with a usable drawable and a bounded width it derives its height from
 * the drawable's intrinsic ratio, and otherwise it measures as a plain image view.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that keeps its image's aspect ratio: it takes the width it is given and sets its
 * height from the image.
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(@NonNull Context context) {
        super(context);
    }

    public ResizableImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Falls back when there is no drawable, when the drawable has no intrinsic size (a color
        // drawable reports -1), or when the parent gives no width to scale from.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 200 x 100 drawable given 300 px gets ceil(300 * 100 / 200) = 150 px; the full
        // spec size is used even under AT_MOST, and padding is not subtracted.
        int height = (int) Math.ceil(width * (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        // resolveSize lets the parent's height spec win: under EXACTLY 120 or AT_MOST 120, the 150
        // px above becomes 120, so the ratio no longer holds.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }
}
