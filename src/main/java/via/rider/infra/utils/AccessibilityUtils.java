/*
 * Changes how TalkBack describes a view: as a button, with a labeled click action, or both. Each
 * call installs one AccessibilityDelegateCompat. isVoiceOverEnabled checks, through the app
 * context from ViaInfra, whether a screen reader that uses touch exploration is running.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import via.rider.infra.ViaInfra;

/** TalkBack helpers. */
public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /** Whether a screen reader (touch exploration) is on. */
    public static boolean isVoiceOverEnabled() {
        Context context = ViaInfra.getContext();
        if (context == null) {
            // Without an app context, the screen reader is reported as off.
            return false;
        }
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both flags must be set: an enabled accessibility service without touch exploration does
        // not count.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** TalkBack announces the view as a button. */
    public static void changeTalkBackViewClassNameToButton(View view) {
        setDelegate(view, null, true);
    }

    /** TalkBack reads {@code clickLabel} as the view's click action. */
    public static void changeTalkBackActionClick(String clickLabel, View view) {
        setDelegate(view, clickLabel, false);
    }

    public static void changeTalkBackActionClickAndClassNameToButton(String clickLabel, View view) {
        setDelegate(view, clickLabel, true);
    }

    /**
     * Each call installs a new delegate that replaces the view's previous one. Calling the button
     * form and then the label form keeps only the label, so use the combined method to get both.
     */
    private static void setDelegate(View view, @Nullable String clickLabel, boolean asButton) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                // The default node info is filled first, and the class name and action are then
                // added on top of it.
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (asButton) {
                    info.setClassName(Button.class.getName());
                }
                if (clickLabel != null) {
                    // The label goes on the standard click action id, not on a new custom action.
                    info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                            AccessibilityNodeInfoCompat.ACTION_CLICK, clickLabel));
                }
            }
        });
    }
}
