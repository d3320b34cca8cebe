/*
 * Reads app-wide settings from one preferences file through BaseRepository's typed getters, each
 * with a fixed default for a key never written. The settings are the landing screen's class name,
 * the server base URL, and booleans for the booking flow and developer tools. Only the
 * pickup-first value has a setter here; the rest are only read. One process-wide instance is built
 * lazily and keeps a context for the string-resource fallback.
 */
package via.rider.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import maacom.saptco.R;

import via.rider.infra.repository.BaseRepository;

/**
 * The app's settings manager (reached as {@code RepositoriesContainer.getSettingsManager()}). So far it
 * answers only which address the booking flow asks for first. The answer comes from the rider
 * configuration's {@code pickup_first_enable} flag, which the configuration repository passes in
 * through {@link #setPickupFirstDisabled(boolean)}; it is kept in preferences so it lasts across restarts.
 * Until a configuration has been read, pickup-first is off, so the flow is destination-first.
 * It also gives the rider server's base URL, the setting {@code R.string.rider_server_base_url}.
 */
public class ActivityClassResolver extends BaseRepository {

    /**
     * Name of the preferences file handed to BaseRepository; every key below is stored in it.
     */
    private static final String PREFS = "via.rider.managers.ActivityClassResolver";
    /**
     * Keys within that file; renaming one makes reads fall back to the default and orphans any
     * value saved under the old name.
     */
    private static final String PICKUP_FIRST_DISABLED = "pickup_first_disabled";
    private static final String BASE_URL = "base_url";
    private static final String MAP_ACTIVITY_CLASS_NAME = "map_activity_class_name";
    private static final String KEEP_SCREEN_ON = "keep_screen_on";
    private static final String POLYGONS_INFO_ENABLED = "polygons_info_enabled";
    /**
     * Fallback for getResolvedClassName; it must name a class packaged in the app, or
     * getMapActivityClass throws.
     */
    private static final String DEFAULT_MAP_ACTIVITY = "via.rider.activities.MapActivity";
    private static final String FAKE_VERIFICATION_ENABLED = "fake_verification_enabled";
    private static final String SKIP_ORIGIN_CONFIRMATION = "skip_origin_confirmation";
    private static final String SET_ORIGIN_ON_DESTINATION_SCREEN = "set_origin_on_destination_screen";
    private static final String SHOW_ORIGIN_IN_DESTINATION_SELECTION = "show_origin_in_destination_selection";

    private static ActivityClassResolver instance;

    private final Context context;

    private ActivityClassResolver(@NonNull Context context) {
        super(context, PREFS);
        this.context = context;
    }

    /** The first caller's context builds the single instance (its application context when there is one). */
    @NonNull
    public static synchronized ActivityClassResolver getInstance(@NonNull Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton does not hold a screen's
            // context; the fallback covers contexts whose application context is null.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new ActivityClassResolver(app);
        }
        return instance;
    }

    /** Stores the inverse of the configuration's pickup-first flag; true when the flag is off or absent. */
    public void setPickupFirstDisabled(boolean pickupFirstDisabled) {
        // Written under the key that isDestinationFirst reads, so passing true makes
        // isDestinationFirst return true until the next call.
        saveBoolean(PICKUP_FIRST_DISABLED, pickupFirstDisabled);
    }

    /** True when the rider sets the destination before the pickup, i.e. pickup-first is disabled (the default). */
    public boolean isDestinationFirst() {
        // Default true: with nothing saved yet, as on a fresh install, the flow starts from the
        // destination.
        return getBoolean(PICKUP_FIRST_DISABLED, true);
    }

    /** Whether the app's screens keep the display on (a device setting, off unless set). */
    public boolean shouldKeepScreenOn() {
        return getBoolean(KEEP_SCREEN_ON, false);
    }

    /** Whether the developer setting that shows the service-area polygons picked (toasts) is on; off by default. */
    public boolean isPolygonsInfoEnabled() {
        return getBoolean(POLYGONS_INFO_ENABLED, false);
    }

    /** The rider server's base URL: the stored setting, else the app's {@code rider_server_base_url}. */
    @NonNull
    public String getBaseUrl() {
        // Java evaluates the default argument first, so the resource string is looked up on every
        // call, even when a stored value is returned.
        return getString(BASE_URL, context.getString(R.string.rider_server_base_url));
    }

    /** The class name of the screen that signed-in riders land on (the map screen unless set otherwise). */
    @NonNull
    public String getResolvedClassName() {
        return getString(MAP_ACTIVITY_CLASS_NAME, DEFAULT_MAP_ACTIVITY);
    }

    /** The class of the screen that signed-in riders land on. */
    @NonNull
    public Class<?> getMapActivityClass() {
        try {
            // Loads by fully qualified name, so a stored name must match a packaged class, package
            // included.
            return Class.forName(getResolvedClassName());
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown unchecked with its name and cause, so callers need no
            // try block.
            throw new IllegalStateException("No map screen class " + getResolvedClassName(), e);
        }
    }

    /** A developer setting: phone changes skip the SMS and open the code screen at once. Off unless set. */
    public boolean isFakeVerificationEnabled() {
        return getBoolean(FAKE_VERIFICATION_ENABLED, false);
    }

    /** Whether reaching a suggested origin goes straight to the destination, without confirming the origin. Off unless set. */
    public boolean shouldSkipOriginConfirmation() {
        // Like the other developer and flow switches here, it defaults to false, so nothing in the
        // flow changes until a value is saved under its key.
        return getBoolean(SKIP_ORIGIN_CONFIRMATION, false);
    }

    /** Whether a marker tapped on the destination screen may set the origin while none is chosen. Off unless set. */
    public boolean isSetOriginOnDestinationScreenEnabled() {
        return getBoolean(SET_ORIGIN_ON_DESTINATION_SCREEN, false);
    }

    /** Whether the origin stays shown while the destination is set (a setting, off unless set). */
    public boolean shouldShowOriginInDestinationSelection() {
        return getBoolean(SHOW_ORIGIN_IN_DESTINATION_SELECTION, false);
    }
}
