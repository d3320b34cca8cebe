/*
 * Puts BottomSheetBehavior's three touch entry points behind one flag. While disableUserActions is
 * true, each returns false without calling super, so the sheet neither intercepts nor handles
 * touches and does not join nested scrolls. The flag starts false, and only setDisableUserActions
 * changes it. State changes made in code go through the parent's own methods, which are left as
 * they are.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behaviour that can be locked against the rider's drags and flings: while user actions
 * are disabled, the sheet moves only when the app sets its state.
 */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    private boolean disableUserActions;

    public UserLockBottomSheetBehavior() {
        super();
    }

    public UserLockBottomSheetBehavior(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableUserActions(boolean disableUserActions) {
        this.disableUserActions = disableUserActions;
    }

    public boolean isUserActionsDisabled() {
        return disableUserActions;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        // Returning false leaves the touch to the sheet's children, so the content stays usable
        // while dragging is locked.
        return !disableUserActions && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull MotionEvent event) {
        return !disableUserActions && super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                       @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        // Declining the nested scroll keeps content scrolling inside the sheet from dragging the
        // sheet up or down.
        return !disableUserActions
                && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }
}
