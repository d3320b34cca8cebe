/*
 * Receives the new on or off state of a toggle.
 */
package via.rider.interfaces;

public interface ToggleListener {
    void onToggle(boolean isOn);
}
