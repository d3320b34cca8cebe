/*
 * Turns CameraX frames into barcode text for a listener. Each frame's media image is wrapped with
 * its rotation and handed to an ML Kit scanner limited to QR and Aztec codes. Every barcode found
 * is passed to the listener, and the frame is released once the scan task finishes, whether it
 * succeeded or failed.
 */
package via.rider.components

import android.annotation.SuppressLint
import android.util.Base64

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage

import via.rider.infra.logging.ViaLogger

class BarcodeAnalyzer(
    private val barcodeListener: BarcodeListener
) : ImageAnalysis.Analyzer {

    companion object {
        private val logger = ViaLogger.getLogger(BarcodeAnalyzer::class.java)
    }

    /**
     * With only these two formats enabled, other symbologies in view are not reported.
     */
    private var scannerOptions: BarcodeScannerOptions =
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_QR_CODE,
                Barcode.FORMAT_AZTEC
            )
            .build()

    private val scanner = BarcodeScanning.getClient(scannerOptions)

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage != null) {
            val inputImage =
                InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
            // The scan runs asynchronously, so the frame has to stay open until the complete
            // listener below runs.
            scanner.process(inputImage)
                .addOnSuccessListener { barcodes ->
                    barcodes.forEach { barcode ->
                        barcodeListener.onBarcodeScanned(barcode.rawValue ?: Base64.encodeToString(barcode.rawBytes, Base64.DEFAULT) ?: "")
                    }
                }
                .addOnFailureListener {
                    logger.error("Unable to process QR code", it)
                }
                .addOnCompleteListener {
                    // Closing hands the frame back to CameraX; until then no further frame reaches
                    // analyze.
                    imageProxy.close()
                }
        }
    }

    interface BarcodeListener {
        fun onBarcodeScanned(result: String)
    }
}
