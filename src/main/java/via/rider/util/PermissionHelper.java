/*
 * Static helpers check permissions, show the settings prompt and open the app's settings page,
 * while an instance tracks its own requests. requestPermission stores the callback under the
 * request code, and the activity passes the result to onRequestPermissionsResult. That method
 * records refused and permanently refused permissions and calls the stored callback once. The
 * refusal sets live only in the instance, so the same helper must both request and receive results
 * for wasPermissionDenied and isPermanentlyDenied to see them. The camera-shown flag is static and
 * shared by all instances.
 */
package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import maacom.saptco.R;
import via.statemachine.utils.ActionCallback;

/**
 * Runtime permissions: checks, requests whose answer comes back to a callback (the activity
 * forwards {@code onRequestPermissionsResult} here), what the rider refused, and the way to the
 * app's system settings.
 */
public class PermissionHelper {

    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Alias of LOCATION_PERMISSIONS: the same array object, so changing the contents of one
     * changes both.
     */
    public static final String[] locationPermissions = LOCATION_PERMISSIONS;
    public static final String CAMERA_PERMISSION = Manifest.permission.CAMERA;
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS = CAMERA_PERMISSIONS;
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;

    /**
     * Static, so it holds for the whole process across helper instances; only
     * setShownCameraPermission changes it.
     */
    private static boolean shownCameraPermission;

    /**
     * One pending callback per request code; a later request with the same code replaces an
     * earlier one that has not been answered.
     */
    private final Map<Integer, ActionCallback<Boolean>> pendingCallbacks = new HashMap<>();
    /** Permissions the rider refused in this helper's requests. */
    private final Set<String> deniedPermissions = new HashSet<>();
    /** Refused with "don't ask again": the system no longer shows its prompt. */
    private final Set<String> permanentlyDeniedPermissions = new HashSet<>();

    /** True when every permission is granted. */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty permission list never enters the loop and counts as granted.
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static boolean hasShownCameraPermission() {
        return shownCameraPermission;
    }

    public static void setShownCameraPermission(boolean shown) {
        shownCameraPermission = shown;
    }

    /** Opens this app's page in the system settings. */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // A non-activity context has no task to start the screen in, so Android requires a new
            // task for it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPermissionSettings(Activity activity) {
        openAppSettings(activity);
    }

    /**
     * Explains why the permission is needed; the callback gets true when the rider chooses to open
     * the settings, false when they decline.
     */
    public static void showPermissionPrompt(Activity activity, String message, ActionCallback<Boolean> callback) {
        if (activity == null) {
            // Without an activity no dialog is shown and the callback is never called.
            return;
        }
        DialogUtils.showDialog(activity, message,
                activity.getString(R.string.permission_open_settings), (dialog, which) -> callback.call(true),
                activity.getString(android.R.string.cancel), (dialog, which) -> callback.call(false),
                false);
    }

    public static void showOpenSettingsDialog(Activity activity, String message, ActionCallback<Boolean> callback) {
        showPermissionPrompt(activity, message, callback);
    }

    /**
     * Asks for the permissions; the callback gets true at once when all are granted, else the
     * answer once the activity forwards the result for this request code.
     */
    public void requestPermission(Activity activity, int requestCode, ActionCallback<Boolean> callback, String... permissions) {
        if (hasPermissions(activity, permissions)) {
            // Already granted: answered synchronously and nothing is stored, so no later result
            // arrives for this code.
            callback.call(true);
            return;
        }
        // Stored before the request so that the result, which comes back through the activity
        // later, finds it.
        pendingCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void requestPermissions(Activity activity, int requestCode, ActionCallback<Boolean> callback, String... permissions) {
        requestPermission(activity, requestCode, callback, permissions);
    }

    /** Hands the system's answer to the callback of that request; true only if all were granted. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result (the system's request was cancelled) or mismatched lengths count as
        // refused. Otherwise the result starts true, and any refused entry clears it.
        boolean granted = permissions.length > 0 && grantResults.length == permissions.length;
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            String permission = permissions[i];
            // A grant clears earlier refusals of the same permission, so the sets reflect the
            // latest answer.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.remove(permission);
                permanentlyDeniedPermissions.remove(permission);
            } else {
                granted = false;
                deniedPermissions.add(permission);
                // A refused permission whose rationale flag is false can no longer be asked
                // through the system prompt, so it also goes into the permanent set. Without an
                // activity nothing is marked permanent.
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permanentlyDeniedPermissions.add(permission);
                }
            }
        }
        // Removed before calling, so each request's callback fires at most once; a result with an
        // unknown code only updates the sets. Example: [FINE, COARSE] answered [granted, denied]
        // calls back false and records COARSE as refused.
        ActionCallback<Boolean> callback = pendingCallbacks.remove(requestCode);
        if (callback != null) {
            callback.call(granted);
        }
    }

    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /** True when the rider refused any of these permissions in a request of this helper. */
    public boolean wasPermissionDenied(String... permissions) {
        for (String permission : permissions) {
            if (deniedPermissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /** True when any of these was refused and the system won't ask again. */
    public boolean isPermanentlyDenied(String... permissions) {
        for (String permission : permissions) {
            if (permanentlyDeniedPermissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when these permissions were asked for and refused, so asking once more goes through the
     * settings prompt.
     */
    public boolean hasPermission(String... permissions) {
        return wasPermissionDenied(permissions);
    }
}
