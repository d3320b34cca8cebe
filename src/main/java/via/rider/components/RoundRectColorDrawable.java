/*
 * Fills the whole canvas it draws on with one solid color as a rounded rectangle. The corner
 * radius comes from a dimension resource. Calls to set alpha or a color filter are accepted but
 * change nothing.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import maacom.saptco.R;

/**
 * A one color rounded corners drawable
 */
public class RoundRectColorDrawable extends Drawable {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Context context;

    public RoundRectColorDrawable(Context context, int color) {
        this.context = context;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius is read from resources on every draw, not fixed at construction, so it
        // follows the current resource configuration.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.view_default_radius);
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
