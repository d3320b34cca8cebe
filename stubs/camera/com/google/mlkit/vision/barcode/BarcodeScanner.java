// Stand-in for ML Kit barcode scanning: the decoding model does not exist here, so no barcode is ever found.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.Collections;
import java.util.List;

/** Scans images for barcodes of the formats in its options. */
public class BarcodeScanner {

    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public BarcodeScannerOptions getOptions() {
        return options;
    }

    /** Without the decoding model the task succeeds with no barcodes found. */
    public Task<List<Barcode>> process(InputImage image) {
        return Tasks.forResult(Collections.<Barcode>emptyList());
    }
}
