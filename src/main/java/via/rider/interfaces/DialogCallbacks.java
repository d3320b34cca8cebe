/*
 * A plain two-method callback with no arguments or results; every implementer must supply both.
 */
package via.rider.interfaces;

/**
 * Told when the work behind a dialog's button starts and when it is finished, so the screen can
 * show and hide its progress.
 */
public interface DialogCallbacks {

    void onStart();

    void onFinish();
}
