// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

/** What is known about a bound camera. */
public interface CameraInfo {
    boolean hasFlashUnit();
}
