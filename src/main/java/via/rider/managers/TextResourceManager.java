/*
 * A lazily created singleton resolves a string resource by name at run time, always through the
 * application context rather than any screen's.
 */
package via.rider.managers;

import android.content.Context;

import androidx.annotation.Nullable;

import via.rider.ViaRiderApplication;

/**
 * Looks up the app's string resources by their resource name.
 */
public class TextResourceManager {

    private static TextResourceManager instance;

    public static synchronized TextResourceManager getInstance() {
        if (instance == null) {
            instance = new TextResourceManager();
        }
        return instance;
    }

    /** The string resource named {@code name}, or null when the app has none by that name. */
    @Nullable
    public String getString(String name) {
        Context context = ViaRiderApplication.getInstance();
        // getIdentifier returns 0 when the app's package has no string resource by that name, and
        // the next line turns that into null instead of calling getString, which would throw.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
