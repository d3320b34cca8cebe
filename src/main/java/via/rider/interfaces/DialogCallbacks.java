package via.rider.interfaces;

/**
 * Told when an action started from a dialog begins and when it is over (e.g. to show and hide
 * progress).
 */
public interface DialogCallbacks {

    void onStart();

    void onFinish();
}
