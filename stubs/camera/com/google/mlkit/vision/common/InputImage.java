// Stand-in for ML Kit barcode scanning: its decoding model does not exist here, so ZXing (com.google.zxing:core) decodes.
package com.google.mlkit.vision.common;

import android.media.Image;

/** An image to scan, with the rotation that makes it upright. */
public final class InputImage {

    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Image mediaImage, int rotationDegrees) {
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Only media images are accepted; ML Kit also builds images from bitmaps, byte buffers and
     * files.
     */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        if (rotationDegrees % 90 != 0) {
            throw new IllegalArgumentException("Rotation must be a multiple of 90 degrees");
        }
        return new InputImage(image, rotationDegrees);
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
