// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

import android.media.Image;

/** A camera frame handed to an analyzer; it must be closed so the next one can come. */
public interface ImageProxy extends AutoCloseable {
    /**
     * CameraX's ImageProxy also gives the frame's width, height, format and planes directly; here
     * they come only through getImage.
     */
    Image getImage();

    ImageInfo getImageInfo();

    @Override
    void close();
}
