// Stand-in for CameraX: no camera exists here, so nothing ever delivers a frame.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds use cases to a lifecycle; they are unbound when it is destroyed. The camera it returns has no flash
 * unit, and no frame ever reaches an analyzer.
 */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Map<LifecycleOwner, List<UseCase>> bound = new LinkedHashMap<>();

    private ProcessCameraProvider() {
    }

    /** The provider is ready at once, so the future is already complete. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind use cases to a destroyed lifecycle");
        }
        List<UseCase> forOwner = bound.get(owner);
        if (forOwner == null) {
            forOwner = new ArrayList<>();
            bound.put(owner, forOwner);
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    synchronized (ProcessCameraProvider.this) {
                        bound.remove(source);
                    }
                }
            });
        }
        for (UseCase useCase : useCases) {
            if (isBound(useCase)) {
                throw new IllegalStateException("Use case already bound to another lifecycle");
            }
        }
        forOwner.addAll(Arrays.asList(useCases));
        return new BoundCamera();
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
