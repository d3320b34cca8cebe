// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Binds use cases to a lifecycle; they are unbound when it is destroyed. The camera it returns has no flash
 * unit. It sees only what a test points it at ({@link #pointCameraAt}): while it does, each bound analysis gets a
 * frame of that picture (YUV_420_888, as a camera gives), and the next one once the analyzer closes it.
 */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Map<LifecycleOwner, List<UseCase>> bound = new LinkedHashMap<>();
    /** What the camera of each lifecycle owner sees, until the owner is destroyed. */
    private final Map<LifecycleOwner, Bitmap> pictures = new LinkedHashMap<>();
    /** The analyses that hold a frame not closed yet. */
    private final Set<ImageAnalysis> analysing = new HashSet<>();

    private ProcessCameraProvider() {
    }

    /** The provider is ready at once, so the future is already complete. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    /**
     * The selector is never read, and every call returns a new camera without a flash unit,
     * whereas CameraX picks the camera by the selector and throws when none matches; CameraX also
     * insists on the main thread, which this method does not check.
     */
    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind use cases to a destroyed lifecycle");
        }
        List<UseCase> forOwner = bound.get(owner);
        if (forOwner == null) {
            forOwner = new ArrayList<>();
            forgetOnDestroy(owner);
            bound.put(owner, forOwner);
        }
        for (UseCase useCase : useCases) {
            // This throws even when the use case is already bound to this same owner; CameraX
            // throws only when it is bound to a different lifecycle and otherwise keeps the
            // existing binding.
            if (isBound(useCase)) {
                throw new IllegalStateException("Use case already bound to another lifecycle");
            }
        }
        forOwner.addAll(Arrays.asList(useCases));
        deliverFrames(owner);
        return new BoundCamera();
    }

    /** Stand-in: the camera of {@code owner} sees {@code picture} from now on (null: nothing), as if pointed at it. */
    public static void pointCameraAt(LifecycleOwner owner, Bitmap picture) {
        synchronized (INSTANCE) {
            if (!INSTANCE.bound.containsKey(owner) && !INSTANCE.pictures.containsKey(owner)) INSTANCE.forgetOnDestroy(owner);
            if (picture == null) INSTANCE.pictures.remove(owner); else INSTANCE.pictures.put(owner, picture);
            INSTANCE.deliverFrames(owner);
        }
    }

    private void forgetOnDestroy(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                synchronized (ProcessCameraProvider.this) {
                    bound.remove(source);
                    pictures.remove(source);
                }
            }
        });
    }

    /** Hands each bound analysis of the owner that holds no frame a frame of what its camera sees. */
    private synchronized void deliverFrames(LifecycleOwner owner) {
        Bitmap picture = pictures.get(owner);
        List<UseCase> useCases = bound.get(owner);
        if (picture == null || useCases == null) return;
        for (UseCase useCase : new ArrayList<>(useCases)) {
            if (useCase instanceof ImageAnalysis && analysing.add((ImageAnalysis) useCase)) {
                ImageAnalysis analysis = (ImageAnalysis) useCase;
                if (!analysis.offer(new Frame(picture, () -> frameClosed(owner, analysis)))) analysing.remove(analysis);
            }
        }
    }

    private synchronized void frameClosed(LifecycleOwner owner, ImageAnalysis analysis) {
        analysing.remove(analysis);
        deliverFrames(owner);
    }

    public synchronized boolean isBound(UseCase useCase) {
        for (List<UseCase> useCases : bound.values()) {
            if (useCases.contains(useCase)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void unbind(UseCase... useCases) {
        for (List<UseCase> forOwner : bound.values()) {
            forOwner.removeAll(Arrays.asList(useCases));
        }
    }

    public synchronized void unbindAll() {
        for (List<UseCase> forOwner : bound.values()) {
            forOwner.clear();
        }
    }

    /** A frame of a picture: its luminance as the Y plane, grey U and V planes of half its size. */
    private static final class Frame implements ImageProxy, ImageInfo {
        private final Image image;
        private final Runnable onClose;
        private boolean closed;

        Frame(Bitmap picture, Runnable onClose) {
            this.onClose = onClose;
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] luma = new byte[pixels.length];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                luma[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
            }
            byte[] chroma = new byte[((width + 1) / 2) * ((height + 1) / 2)];
            Arrays.fill(chroma, (byte) 128);
            Image.Plane[] planes = {plane(luma, width), plane(chroma, (width + 1) / 2), plane(chroma.clone(), (width + 1) / 2)};
            long timestamp = System.nanoTime();
            image = new Image() {
                @Override public int getFormat() { return ImageFormat.YUV_420_888; }
                @Override public int getWidth() { return width; }
                @Override public int getHeight() { return height; }
                @Override public long getTimestamp() { return timestamp; }
                @Override public int getTransform() { return 0; }
                @Override public int getScalingMode() { return 0; }
                @Override public Plane[] getPlanes() { return planes; }
                @Override public void close() { Frame.this.close(); }
            };
        }

        private static Image.Plane plane(byte[] bytes, int rowStride) {
            return new Image.Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
            };
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            // Always 0 here, while CameraX reports the rotation that turns the frame upright,
            // which is often nonzero on a phone held in portrait.
            return 0;
        }

        @Override
        public void close() {
            synchronized (this) {
                if (closed) return;
                closed = true;
            }
            onClose.run();
        }
    }

    /** A camera without a flash unit: turning the torch on fails as it does on such a device. */
    private static final class BoundCamera implements Camera, CameraInfo, CameraControl {
        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public boolean hasFlashUnit() {
            return false;
        }

        @Override
        public ListenableFuture<Void> enableTorch(boolean torch) {
            return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
        }
    }
}
