/*
 * Receives camera events: move start with a reason code, cancellation and idle.
 */
package via.rider.interfaces;

public interface MapCameraListener {
    void onCameraMoveStarted(int reason);

    void onCameraMoveCanceled();

    void onCameraIdle();
}
