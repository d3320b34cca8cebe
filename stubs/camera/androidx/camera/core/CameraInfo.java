// Stand-in for CameraX: no camera exists here, so nothing ever delivers a frame.
package androidx.camera.core;

/** What is known about a bound camera. */
public interface CameraInfo {
    boolean hasFlashUnit();
}
