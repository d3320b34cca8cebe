/*
 * Callback with no arguments, run when a dismissal occurs.
 */
package via.rider.interfaces.controller;

public interface DismissCallback {
    void onDismiss();
}
