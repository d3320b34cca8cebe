/*
 * Camera scan panel that shows a back-camera preview, feeds frames to BarcodeAnalyzer and hands
 * the first decoded code to qrScanResultListener. Becoming visible with camera permission fetches
 * the camera provider asynchronously. Once it is ready, bindCamera binds a preview and an analysis
 * use case to the host lifecycle and shows the flash button only if the camera has a flash. A
 * delivered result unbinds the camera and blocks further results until resetScanner clears the
 * flag and starts the camera again.
 */
package via.rider.components

import android.content.Context
import android.util.AttributeSet
import android.util.Size
import android.view.View
import android.widget.ImageView

import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import com.google.common.util.concurrent.ListenableFuture

import io.reactivex.disposables.Disposable

import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import maacom.saptco.R

import via.rider.ViewIds
import via.rider.infra.logging.ViaLogger
import via.rider.util.PermissionHelper

class QrBasicScanView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), BarcodeAnalyzer.BarcodeListener {

    companion object {
        private val logger = ViaLogger.getLogger(QrBasicScanView::class.java)
    }

    private var disposable : Disposable? = null
    private var camera: Camera? = null
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var isCameraPermissionGranted = false
    private var previewView: PreviewView? = null
    private var analysisExecutor: ExecutorService? = null
    /**
     * Set by the first delivered result, so later frames, or several codes in one frame, reach the
     * listener at most once per reset.
     */
    private val resultDelivered = AtomicBoolean(false)
    private var torchButton: View? = null

    var qrScanResultListener: BarcodeAnalyzer.BarcodeListener? = null

    init {
        inflate(context, R.layout.view_qr_basic_scan, this)
        logger.debug("init was called")
        previewView = findViewById(R.id.cameraPreview)
        val scanBox = findViewById<ImageView>(R.id.qrFrame)
        analysisExecutor = Executors.newSingleThreadExecutor()
        torchButton = findViewById(R.id.torch)
        torchButton?.let { torch ->
            setTorchEnabled(false)
            torch.bringToFront()
            torch.setOnClickListener {
                // setTorchEnabled keeps the drawable id in the flash button's tag. While it shows
                // the enabled icon, a tap turns the torch off, and otherwise on.
                val isOn = findViewById<ImageView>(ViewIds.flashButton).tag != R.drawable.ic_flash_enabled
                setTorchEnabled(isOn)
            }
        }
    }

    override fun onBarcodeScanned(result: String) {
        logger.debug("onQrScanned result: $result")
        val listener = qrScanResultListener
        // While no listener is set, a result is dropped without setting the flag. compareAndSet
        // lets exactly one caller through until resetScanner clears it.
        if (listener != null && resultDelivered.compareAndSet(false, true)) {
            logger.debug("onQrScanned result: $result")
            unbindCamera(cameraProvider)
            listener.onBarcodeScanned(result)
            setCameraEnabled(false)
        }
    }

    /**
     * Switches the scan frame image between the detected and the idle state
     */
    fun setDetectedFrame(isCodeDetected: Boolean) {
        if (isCodeDetected) {
            findViewById<ImageView>(ViewIds.scanFrame).setImageResource(R.drawable.scan_frame_detected)
        } else {
            findViewById<ImageView>(ViewIds.scanFrame).setImageResource(R.drawable.scan_frame_disabled)
        }
    }

    private fun hasCameraPermission(): Boolean {
        return PermissionHelper.hasPermissions(context, *PermissionHelper.PERMISSIONS)
    }

    private fun startCameraProvider() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(context).apply {
            // The future completes asynchronously; this listener runs on the main executor, where
            // CameraX expects binding to happen.
            addListener({
                try {
                    // Failures surface as the exceptions below and are only logged, which leaves
                    // the camera unbound.
                    cameraProvider = get()
                    bindCamera(cameraProvider)
                } catch (e: ExecutionException) {
                    logger.error("Unable to get camera provider", e)
                } catch (e: InterruptedException) {
                    logger.error("Unable to get camera provider", e)
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    private fun unbindCamera(cameraProvider: ProcessCameraProvider?) {
        // unbindAll removes every use case bound to the process-wide provider, not only the ones
        // bound by this view.
        cameraProvider?.unbindAll()
    }

    fun setCameraEnabled(enabled: Boolean) {
        // Only disabling has an effect; passing true leaves the camera unchanged, so restarting
        // goes through resetScanner.
        if (!enabled) {
            unbindCamera(cameraProvider)
        }
    }

    fun bindCamera(cameraProvider: ProcessCameraProvider?) {
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        // The dimension is in pixels and is used for both sides: 300dp at density 2 gives
        // Size(600, 600). CameraX treats it as a target and may choose a nearby supported size.
        val targetResolution = resources.getDimension(R.dimen.scan_container_height).toInt()
        val preview = Preview.Builder()
            .setTargetResolution(Size(targetResolution, targetResolution))
            .build()

        previewView?.let { view ->
            preview.setSurfaceProvider(view.surfaceProvider)

            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(targetResolution, targetResolution))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            analysisExecutor?.let {
                imageAnalysis.setAnalyzer(it, BarcodeAnalyzer(this))
            }

            try {
                // Clearing old bindings first lets bindCamera run again on each visibility change
                // or reset without conflicting with use cases that are still bound.
                cameraProvider?.let { unbindCamera(it) }
                // The context must be a LifecycleOwner. If it is not, the cast throws, the catch
                // below logs it and camera keeps its previous value.
                camera = cameraProvider?.bindToLifecycle(context as LifecycleOwner, cameraSelector, preview, imageAnalysis)
                camera?.cameraInfo?.let {
                    if (it.hasFlashUnit()) {
                        findViewById<ImageView>(ViewIds.flashButton).visibility = VISIBLE
                    } else {
                        findViewById<ImageView>(ViewIds.flashButton).visibility = GONE
                    }
                }
            } catch (e: Exception) {
                logger.error("Binding failed", e)
            }
        }
    }

    /**
     * Change icon background and image
     */
    fun setTorchEnabled(enabled: Boolean) {
        // With no bound camera this does nothing, including the call made from init before any
        // binding.
        camera?.let { cam ->
            cam.cameraControl.enableTorch(enabled)
            if (enabled) {
                findViewById<ImageView>(ViewIds.flashButton).setImageResource(R.drawable.ic_flash_enabled)
                findViewById<ImageView>(ViewIds.flashButton).contentDescription = resources.getString(R.string.add_ticket_flash_disable)
                // The tag records the current icon, and the torch click handler compares it to
                // decide the next state.
                findViewById<ImageView>(ViewIds.flashButton).tag = R.drawable.ic_flash_enabled
            } else {
                findViewById<ImageView>(ViewIds.flashButton).setImageResource(R.drawable.ic_flash_disabled)
                findViewById<ImageView>(ViewIds.flashButton).tag = R.drawable.ic_flash_disabled
                findViewById<ImageView>(ViewIds.flashButton).contentDescription = resources.getString(R.string.add_ticket_flash_enable)
            }
        }
    }

    fun resetScanner() {
        setDetectedFrame(false)
        // Clearing the flag before rebinding lets the next scanned code be delivered again.
        resultDelivered.set(false)
        startCameraProvider()
    }

    override fun onViewRemoved(view: View) {
        super.onViewRemoved(view)
        disposable?.dispose()
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        logger.debug("onVisibilityAggregated is called")
        // The permission check runs only when the view is visible, and its result is stored in
        // isCameraPermissionGranted. Without permission the camera is not started.
        if (isVisible && hasCameraPermission().also { isCameraPermissionGranted = it }) {
            logger.debug("onVisibilityAggregated: isVisible and isCameraPermissionGranted are true")
            startCameraProvider()
        }
    }
}
