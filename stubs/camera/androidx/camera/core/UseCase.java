// Stand-in for CameraX: no camera exists here, so nothing ever delivers a frame.
package androidx.camera.core;

/** A piece of camera work (preview, analysis) that a camera provider binds to a lifecycle. */
public abstract class UseCase {
}
