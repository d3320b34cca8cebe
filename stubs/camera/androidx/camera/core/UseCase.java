// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

/** A piece of camera work (preview, analysis) that a camera provider binds to a lifecycle. */
public abstract class UseCase {
}
