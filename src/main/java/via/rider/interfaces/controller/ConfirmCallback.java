/*
 * Callback with no arguments, run when a confirmation occurs.
 */
package via.rider.interfaces.controller;

public interface ConfirmCallback {
    void onConfirm();
}
