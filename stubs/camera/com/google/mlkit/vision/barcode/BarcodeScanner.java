// Stand-in for ML Kit barcode scanning: its decoding model does not exist here, so ZXing (com.google.zxing:core) decodes.
package com.google.mlkit.vision.barcode;

import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/** Scans images for barcodes of the formats in its options. */
public class BarcodeScanner {

    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    public BarcodeScannerOptions getOptions() {
        return options;
    }

    /** Decodes every code of the asked formats in the image's luminance (its Y plane); none found is an empty list. */
    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> found = new ArrayList<>();
        Image media = image.getMediaImage();
        if (media == null) return Tasks.forResult(found);
        Image.Plane luma = media.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer().duplicate();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        // The InputImage's rotation is ignored, so the frame is read as stored; ML Kit takes the
        // rotation into account when it detects.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(bytes, luma.getRowStride(), media.getHeight(),
                0, 0, media.getWidth(), media.getHeight(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        EnumSet<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        int asked = options.getBarcodeFormats();
        if (asked == Barcode.FORMAT_ALL_FORMATS || (asked & Barcode.FORMAT_QR_CODE) != 0) formats.add(BarcodeFormat.QR_CODE);
        if (asked == Barcode.FORMAT_ALL_FORMATS || (asked & Barcode.FORMAT_AZTEC) != 0) formats.add(BarcodeFormat.AZTEC);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        try {
            Result[] results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            for (Result result : results) {
                int format = result.getBarcodeFormat() == BarcodeFormat.AZTEC ? Barcode.FORMAT_AZTEC : Barcode.FORMAT_QR_CODE;
                found.add(new Barcode(format, result.getText(), result.getRawBytes()));
            }
        } catch (NotFoundException e) {
            // no code in this frame
        }
        // The task is already complete when returned, because decoding ran on the calling thread;
        // ML Kit detects in the background.
        return Tasks.forResult(found);
    }
}
