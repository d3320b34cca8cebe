// Stand-in for CameraX: no camera exists here, so nothing ever delivers a frame.
package androidx.camera.core;

/** A camera that use cases were bound to. */
public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
