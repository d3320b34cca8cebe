/*
 * Callback with no arguments, run when a click occurs.
 */
package via.rider.interfaces;

public interface ClickListener {
    void onClick();
}
