/*
 * Callback with no arguments, run when an action is performed.
 */
package via.rider.interfaces;

public interface ActionListener {
    void onActionPerformed();
}
