/*
 * Defines static adapters that data binding calls for three custom attributes. One sets a view's
 * visibility, one forwards the recent expense code to the expense-code view, and one shows or
 * hides the toolbar's title view.
 */
package via.rider.databinding;

import android.view.View;

import androidx.databinding.BindingAdapter;

import maacom.saptco.R;

import via.rider.components.components.ToolbarViewNew;
import via.rider.components.map.ExpenseCodeMandatoryViewNew;
import via.rider.model.RecentExpenseCode;

/**
 * Static binding adapters of the map screen's layout for the attributes its views do not take
 * themselves.
 */
public class ViewBindingAdapters {

    /** app:visibility: a View visibility constant. */
    @BindingAdapter("visibility")
    public static void setVisibility(View view, int visibility) {
        // The int goes to setVisibility unchanged, so the expression must yield View.VISIBLE,
        // INVISIBLE or GONE.
        view.setVisibility(visibility);
    }

    /** app:recentExpenseCode: the expense code the rider used last, or null. */
    @BindingAdapter("recentExpenseCode")
    public static void setRecentExpenseCode(ExpenseCodeMandatoryViewNew view, RecentExpenseCode recentExpenseCode) {
        view.setRecentExpenseCode(recentExpenseCode);
    }

    /** app:homeLogoVisibility: shows or hides the toolbar's title, which stands for the home logo. */
    @BindingAdapter("homeLogoVisibility")
    public static void setHomeLogoVisibility(ToolbarViewNew view, int visibility) {
        // The title is looked up on each call; when the toolbar has no view with that id, the call
        // does nothing rather than fail.
        View title = view.findViewById(R.id.toolbar_title);
        if (title != null) {
            title.setVisibility(visibility);
        }
    }
}
