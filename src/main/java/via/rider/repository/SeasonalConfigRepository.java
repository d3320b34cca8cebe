/*
 * Builds icons, button backgrounds and the map style for the UI. Icons come from the app's
 * drawables through defaultIconRes, and button colours come from its colour resources through
 * getColor, with pressed variants made by darken. The map style and a loaded flag sit in a
 * preferences store that is read and written straight through the application context. One lazily
 * created instance serves the whole process.
 */
package via.rider.repository;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.configurations.CustomColor;
import via.rider.configurations.CustomIcon;

/**
 * The look of the current season: map icons, button colours and map style. Without a seasonal
 * theme the app's own resources are used; a null map style tells callers to use the bundled one.
 */
public class SeasonalConfigRepository {

    private static final String SEASONAL_PREFS = "via.rider.repository.SEASONAL_CONFIG_PREFS";
    private static final String APP_LOADED = "via.rider.repository.APP_LOADED";
    private static final String MAP_STYLE = "via.rider.repository.SEASONAL_MAP_STYLE";
    /**
     * Factor applied to each of red, green and blue to make a pressed colour. A value of 1 would
     * leave the colour unchanged.
     */
    private static final float PRESSED_DARKEN = 0.8f;

    private static SeasonalConfigRepository instance;

    /**
     * Synchronized so that two threads asking at the same time cannot build two instances.
     */
    @NonNull
    public static synchronized SeasonalConfigRepository getInstance() {
        if (instance == null) {
            instance = new SeasonalConfigRepository();
        }
        return instance;
    }

    private SeasonalConfigRepository() {
    }

    /**
     * Icons are loaded through the context from ViaRiderApplication.getInstance, so getIcon needs
     * no context from the caller.
     */
    private static Context appContext() {
        return ViaRiderApplication.getInstance();
    }

    /** The icon, seasonal when a theme is on. */
    @NonNull
    public Drawable getIcon(@NonNull CustomIcon customIcon) {
        return getIcon(customIcon, true);
    }

    /** The icon; with allowSeasonal false always the app's own one. */
    @NonNull
    public Drawable getIcon(@NonNull CustomIcon customIcon, boolean allowSeasonal) {
        Context context = appContext();
        Drawable drawable = ContextCompat.getDrawable(context, defaultIconRes(customIcon));
        // mutate gives this drawable its own state, so tinting it or changing its alpha does not
        // change other users of the same resource.
        return drawable.mutate();
    }

    private static int defaultIconRes(CustomIcon customIcon) {
        // Several pin and marker kinds share one drawable. Every vehicle kind, and any value not
        // listed, falls back to the van marker.
        switch (customIcon) {
            case ORIGIN_PIN:
            case PICKUP_MARKER:
                return R.drawable.pickup_marker;
            case DESTINATION_PIN:
            case DROPOFF_MARKER:
                return R.drawable.dropoff_marker;
            case MARKER_DISABLED:
                return R.drawable.marker_disabled;
            case SHARED_TAXI_MARKER:
            case VIA_EXPRESS_MARKER:
            case PUBLIC_TRANSPORT_MARKER:
            case PUBLIC_TRANSPORT_VAN_ICON:
            case TAXI_VAN_MARKER:
            case VAN_MARKER:
            default:
                return R.drawable.van_marker;
        }
    }

    /**
     * A rounded button background whose colour follows the view state: each pair is a state
     * attribute (negative for "not in that state", -1 for any state) and the colour for it.
     */
    @NonNull
    public Drawable getButtonColoredStateListDrawable(@NonNull Context context, @NonNull List<Pair<Integer, CustomColor>> colors) {
        int[][] states = new int[colors.size()][];
        int[] values = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            Pair<Integer, CustomColor> pair = colors.get(i);
            // An empty state set matches any state, and ColorStateList takes the first matching
            // entry, so the -1 pair must come last or it hides the entries after it. Example:
            // [(pressed, PRIMARY_PICKUP_PRESSED), (-1, PRIMARY_PICKUP)] gives the darker colour
            // while pressed and the plain one otherwise.
            states[i] = pair.first == -1 ? new int[0] : new int[]{pair.first};
            values[i] = getColor(context, pair.second);
        }
        GradientDrawable drawable = new GradientDrawable();
        // Converts four density-independent pixels to screen pixels, so at a density of 2.5 the
        // radius is 10 px.
        drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 4);
        drawable.setColor(new ColorStateList(states, values));
        return drawable;
    }

    private static int getColor(Context context, CustomColor customColor) {
        // Each pressed variant is its base colour passed through darken. Any colour not listed
        // uses colorPrimary.
        switch (customColor) {
            case PRIMARY_PICKUP:
                return ContextCompat.getColor(context, R.color.primaryPickupColor);
            case PRIMARY_PICKUP_PRESSED:
                return darken(ContextCompat.getColor(context, R.color.primaryPickupColor));
            case PRIMARY_DROPOFF:
                return ContextCompat.getColor(context, R.color.primaryDropoffColor);
            case PRIMARY_DROPOFF_PRESSED:
                return darken(ContextCompat.getColor(context, R.color.primaryDropoffColor));
            case PRIMARY_DISABLED:
                return ContextCompat.getColor(context, R.color.map_button_disabled);
            case BOOK_RIDE_PRESSED:
                return darken(ContextCompat.getColor(context, R.color.colorPrimary));
            case BOOK_RIDE_BUTTON:
            default:
                return ContextCompat.getColor(context, R.color.colorPrimary);
        }
    }

    private static int darken(int color) {
        // Alpha is kept, and each channel is scaled and truncated. Example: red 200, green 101 and
        // blue 50 become 160, 80 and 40.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * PRESSED_DARKEN),
                (int) (Color.green(color) * PRESSED_DARKEN), (int) (Color.blue(color) * PRESSED_DARKEN));
    }

    /** The seasonal map style JSON; null when there is none. */
    @Nullable
    public String getMapStyle(@NonNull Context context) {
        // Read fresh on each call from the SEASONAL_PREFS store, so a style written there later is
        // picked up by the next call.
        return context.getApplicationContext().getSharedPreferences(SEASONAL_PREFS, Context.MODE_PRIVATE)
                .getString(MAP_STYLE, null);
    }

    /** Marks that the app finished loading its main screen. */
    public void setAppLoaded(@NonNull Context context) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // The flag is only ever set to true here.
        context.getApplicationContext().getSharedPreferences(SEASONAL_PREFS, Context.MODE_PRIVATE)
                .edit().putBoolean(APP_LOADED, true).apply();
    }
}
