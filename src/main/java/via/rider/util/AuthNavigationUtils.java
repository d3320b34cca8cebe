/*
 * Takes the rider out of the signed-in part of the app, and draws map icons. The three ways out
 * differ in what they clear first. navigateToLogin clears nothing, restartLogin drops the stored
 * session, and logout also sets the logout flag. Each then restarts the launcher activity in a
 * cleared task. The bitmap helpers build on each other: createMarkerIcon wraps
 * getBitmapFromDrawable, which calls createBitmap with no tint at the drawable's own size.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import via.rider.infra.logging.ViaLogger;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.repository.RepositoriesContainer;

/**
 * Sends the rider back to the login path (the launcher's home screen, with sign-up and log-in) and
 * turns drawable resources into bitmaps for the map.
 */
public final class AuthNavigationUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(AuthNavigationUtils.class);

    private AuthNavigationUtils() {
    }

    /** Opens the home screen (the app's launcher) in a fresh task and closes the activity. */
    public static void navigateToLogin(@NonNull Activity activity) {
        // The intent comes from the package manager, so whichever activity the manifest marks as
        // the launcher becomes the entry point.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            // With no launch intent, nothing is started and the activity is not finished, so the
            // rider stays on the current screen.
            logger.error("navigateToLogin: no launcher activity");
            return;
        }
        // setFlags replaces the launch intent's own flags. NEW_TASK with CLEAR_TASK removes every
        // activity of the old task, so Back can't return to a signed-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void goToLogin(@NonNull Activity activity) {
        navigateToLogin(activity);
    }

    public static void navigateToAuthentication(@NonNull Activity activity) {
        navigateToLogin(activity);
    }

    /** The session is gone (no credentials): forget what is left of it and log in again. */
    public static void restartLogin(@NonNull Activity activity) {
        dropSession();
        navigateToLogin(activity);
    }

    /** Logs the rider out of this device and opens the login path. */
    public static void logout(@NonNull Activity activity) {
        // The logout flag goes into MainActionsRepository, which dropSession does not clear, so
        // the flag outlives the dropped session.
        MainActionsRepository.getInstance(activity).setLogout(true);
        dropSession();
        navigateToLogin(activity);
    }

    /**
     * Drops exactly three repositories: credentials, ride and zoom tracking. Other repositories
     * keep their data.
     */
    private static void dropSession() {
        RepositoriesContainer container = RepositoriesContainer.getInstance();
        container.getCredentialsRepository().drop();
        container.getRideRepository().drop();
        container.getZoomTrackingRepository().drop();
    }

    /**
     * Draws the drawable into a new bitmap, tinted with the colour when one is given. {@code size},
     * when given, is the side of the square bitmap in pixels; else the drawable's own size is used.
     * Returns null when the drawable can't be loaded.
     */
    @Nullable
    public static Bitmap createBitmap(@NonNull Context context, @DrawableRes int drawableRes,
                                      @Nullable @ColorRes Integer colorRes, @Nullable Integer size) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable).mutate();
        if (colorRes != null) {
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        }
        // Intrinsic size is -1 for a drawable without one, such as a plain colour, and
        // Bitmap.createBitmap rejects that; max(1, …) turns it into a 1-pixel side. A given size
        // is used as it is and must be positive.
        int width = size != null ? size : Math.max(1, drawable.getIntrinsicWidth());
        int height = size != null ? size : Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds cover the whole bitmap, so the drawable is scaled to fill it; for example, a
        // 48×48 vector drawn with size 96 fills 96×96 pixels.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Nullable
    public static Bitmap getBitmapFromDrawable(@NonNull Context context, @DrawableRes int drawableRes) {
        return createBitmap(context, drawableRes, null, null);
    }

    @Nullable
    public static BitmapDescriptor createMarkerIcon(@NonNull Context context, @DrawableRes int drawableRes) {
        Bitmap bitmap = getBitmapFromDrawable(context, drawableRes);
        // A drawable that fails to load gives a null descriptor rather than an empty icon.
        return bitmap != null ? BitmapDescriptorFactory.fromBitmap(bitmap) : null;
    }
}
