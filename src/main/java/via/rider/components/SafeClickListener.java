/*
 * Subclasses put their work in onSafeClick; onClick is final, so every click passes the one-second
 * gate, whose last accepted time is kept per listener instance.
 */
package via.rider.components;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks coming too soon after the last one it passed on.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MS = 1000;
    private long lastClickTime;

    public abstract void onSafeClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The zero check lets the first click through. Example: clicks at 5000, 5600 and 6000 ms
        // pass, drop and pass, because a dropped click does not move lastClickTime.
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }
}
