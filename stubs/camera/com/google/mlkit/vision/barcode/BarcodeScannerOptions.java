// Stand-in for ML Kit barcode scanning: its decoding model does not exist here, so ZXing (com.google.zxing:core) decodes.
package com.google.mlkit.vision.barcode;

/** Which barcode formats a scanner looks for (a bit set of Barcode.FORMAT_* values). */
public class BarcodeScannerOptions {

    private final int formats;

    private BarcodeScannerOptions(int formats) {
        this.formats = formats;
    }

    public int getBarcodeFormats() {
        return formats;
    }

    /**
     * Only the formats can be set; ML Kit's builder also takes an executor.
     */
    public static class Builder {
        private int formats = Barcode.FORMAT_ALL_FORMATS;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int all = format;
            for (int more : moreFormats) {
                all |= more;
            }
            this.formats = all;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats);
        }
    }
}
