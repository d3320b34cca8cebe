// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/** Controls of a bound camera. */
public interface CameraControl {
    ListenableFuture<Void> enableTorch(boolean torch);
}
