/*
 * Works exactly like a ScrollView: the shorter constructors chain into the three-argument one,
 * which only calls the superclass.
 */
package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The scroll view of the map screen's part that does not resize with the bottom sheets.
 */
public class LockableScrollView extends ScrollView {

    public LockableScrollView(@NonNull Context context) {
        this(context, null);
    }

    public LockableScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockableScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
