// Stand-in for CameraX: no camera exists here, so nothing ever delivers a frame.
package androidx.camera.core;

/** Details of a camera frame. */
public interface ImageInfo {
    int getRotationDegrees();
}
