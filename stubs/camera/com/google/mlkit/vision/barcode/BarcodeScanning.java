// Stand-in for ML Kit barcode scanning: the decoding model does not exist here, so no barcode is ever found.
package com.google.mlkit.vision.barcode;

/** Hands out barcode scanners. */
public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
