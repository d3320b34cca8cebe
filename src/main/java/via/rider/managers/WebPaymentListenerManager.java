package via.rider.managers;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.activities.BaseViaRiderActivity;
import via.rider.interfaces.AnnouncementDialogListener;

/**
 * Holds the listeners that the web payment screen reports to: the payment method it received, or
 * its dismissal. setListener replaces every listener with one; addListener keeps the others.
 */
public final class WebPaymentListenerManager {

    private static final WebPaymentListenerManager INSTANCE = new WebPaymentListenerManager();

    private final List<AnnouncementDialogListener> listeners = new ArrayList<>();

    private WebPaymentListenerManager() {
    }

    public static WebPaymentListenerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(@Nullable AnnouncementDialogListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void addListener(AnnouncementDialogListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AnnouncementDialogListener listener) {
        listeners.remove(listener);
    }

    /** Told by the web payment screen when it got a payment method. */
    public void onPaymentMethodReceived(BaseViaRiderActivity activity, String nonce, String paymentType, boolean isPayPal,
                                        View progress, String token) {
        for (AnnouncementDialogListener listener : snapshot()) {
            listener.onDialogAction(activity, nonce, paymentType, isPayPal, progress, token);
        }
    }

    /** Told by the web payment screen when it closed without a payment method. */
    public void onDismiss() {
        for (AnnouncementDialogListener listener : snapshot()) {
            listener.onDismiss();
        }
    }

    private synchronized List<AnnouncementDialogListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
