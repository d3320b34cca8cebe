/*
 * A single shared instance keeps the listeners in a list guarded by the object's lock.
 * notifyFinished and notifyDismissed first take a copy of the list and clear it under the lock,
 * then call each listener outside it. A listener that registers again from inside its callback is
 * therefore kept for the next result rather than called twice in this round. A second notify finds
 * the list empty until someone registers.
 */
package via.rider.managers;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.activities.BaseViaRiderActivity;
import via.rider.interfaces.AnnouncementDialogListener;

/**
 * Holds who waits for the web payment screen's result. setListener replaces every earlier one;
 * addListener adds one more. The screen reports its result (or its dismissal) once to all of them,
 * after which they are forgotten.
 */
public class WebPaymentListenerManager {

    private static final WebPaymentListenerManager INSTANCE = new WebPaymentListenerManager();

    private final List<AnnouncementDialogListener> listeners = new ArrayList<>();

    public static WebPaymentListenerManager getInstance() {
        return INSTANCE;
    }

    /**
     * With null this only clears, leaving no listener at all.
     */
    public synchronized void setListener(@Nullable AnnouncementDialogListener listener) {
        listeners.clear();
        if (listener != null) listeners.add(listener);
    }

    public synchronized void addListener(@Nullable AnnouncementDialogListener listener) {
        // Duplicates are refused by equals, so the same listener added twice is called once.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized boolean hasListener() {
        return !listeners.isEmpty();
    }

    /** The web payment finished with this data (a nonce or payment id) and payment method name. */
    public void notifyFinished(BaseViaRiderActivity activity, String data, String paymentMethodName, boolean hasWebViewState,
                               @Nullable View view, @Nullable String correlationId) {
        // Listeners are called in the order they were added, after the lock has been released.
        for (AnnouncementDialogListener listener : takeListeners()) {
            listener.onDialogAction(activity, data, paymentMethodName, hasWebViewState, view, correlationId);
        }
    }

    /** The rider left the web payment screen without finishing. */
    public void notifyDismissed() {
        for (AnnouncementDialogListener listener : takeListeners()) {
            listener.onDismiss();
        }
    }

    private synchronized List<AnnouncementDialogListener> takeListeners() {
        // The copy is what the caller walks. Clearing the live list here, under the same lock as
        // setListener and addListener, keeps any listener registered during the walk for the next
        // result.
        List<AnnouncementDialogListener> taken = new ArrayList<>(listeners);
        listeners.clear();
        return taken;
    }
}
