// Stand-in for ML Kit barcode scanning: its decoding model does not exist here, so ZXing (com.google.zxing:core) decodes.
package com.google.mlkit.vision.barcode;

/** A barcode found in an image: its format and its content. */
public class Barcode {

    /**
     * Only the QR and Aztec formats are declared; ML Kit also defines others, such as CODE_128 and
     * EAN_13.
     */
    public static final int FORMAT_ALL_FORMATS = 0;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_AZTEC = 4096;

    private final int format;
    private final String rawValue;
    private final byte[] rawBytes;

    public Barcode(int format, String rawValue, byte[] rawBytes) {
        this.format = format;
        this.rawValue = rawValue;
        this.rawBytes = rawBytes;
    }

    public int getFormat() {
        return format;
    }

    public String getRawValue() {
        return rawValue;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }
}
