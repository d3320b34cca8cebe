// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

/** A camera that use cases were bound to. */
public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
