/*
 * Callbacks with no arguments, run when something is shown or hidden.
 */
package via.rider.interfaces.controller;

public interface VisibilityListener {
    void onShow();
    void onHide();
}
