// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

/** Details of a camera frame. */
public interface ImageInfo {
    int getRotationDegrees();
}
