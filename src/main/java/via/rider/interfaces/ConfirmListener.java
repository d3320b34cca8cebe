/*
 * Callback with no arguments, run when a confirmation occurs.
 */
package via.rider.interfaces;

public interface ConfirmListener {
    void onConfirm();
}
