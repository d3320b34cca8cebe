/*
 * Lets a subclass register for memory callbacks while writing only onTrimMemory, which also
 * receives low-memory events.
 */
package via.rider.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/** Component callbacks that only care about memory trimming; the other callbacks do nothing. */
public abstract class MemoryTrimCallback implements ComponentCallbacks2 {

    @Override
    public abstract void onTrimMemory(int level);

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        // A low-memory event arrives as the most severe trim level.
        onTrimMemory(TRIM_MEMORY_COMPLETE);
    }
}
