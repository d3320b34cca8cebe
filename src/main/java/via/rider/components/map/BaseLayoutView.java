/*
 * Gives the map's ride layouts a two-step construction: the base constructor inflates the
 * subclass's layout resource into this RelativeLayout, then calls initViews() so the subclass can
 * look up its views. The two-argument constructor uses a default style attribute of 0.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;

/**
 * The base of the map screen's ride layouts (the views a RideView controller shows and hides):
 * inflates the subclass's layout into itself, then lets the subclass find its views.
 */
public abstract class BaseLayoutView extends RelativeLayout {

    public BaseLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without a context there is nothing to inflate into; such a view only holds state.
        if (context != null) {
            LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
            // Both calls happen inside the base constructor, before any subclass field initializer
            // or constructor body runs, so subclass fields cannot yet hold their declared values
            // here.
            initViews();
        }
    }

    @LayoutRes
    protected abstract int getLayoutResourceId();

    /**
     * Called once the layout is inflated; subclasses look up their views here.
     */
    protected void initViews() {
    }
}
