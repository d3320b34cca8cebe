// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

import android.util.Size;

/** The use case that shows the camera picture on a surface. */
public final class Preview extends UseCase {

    /** Gives the surface the picture is drawn on. */
    public interface SurfaceProvider {
    }

    private final Size targetResolution;
    private SurfaceProvider surfaceProvider;

    private Preview(Size targetResolution) {
        this.targetResolution = targetResolution;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    public SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /**
     * The provider is only stored: CameraX asks it for a surface through onSurfaceRequested once
     * the preview is bound, while here no surface is ever requested.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        private Size targetResolution;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Preview build() {
            return new Preview(targetResolution);
        }
    }
}
