// Stand-in for ML Kit barcode scanning: its decoding model does not exist here, so ZXing (com.google.zxing:core) decodes.
package com.google.mlkit.vision.barcode;

/** Hands out barcode scanners. */
public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    /**
     * ML Kit also offers a getClient() without options.
     */
    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
