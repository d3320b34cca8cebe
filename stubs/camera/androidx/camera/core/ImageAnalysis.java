// Stand-in for CameraX: no camera exists here; a bound camera sees only the picture a test points it at.
package androidx.camera.core;

import android.util.Size;

import java.util.concurrent.Executor;

/** The use case that hands camera frames to an analyzer on its executor. */
public final class ImageAnalysis extends UseCase {

    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;

    /** Receives each frame; it must close the frame when done. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Size targetResolution;
    /**
     * The strategy is only stored and read back here, and frame delivery never depends on it,
     * unlike CameraX, where it chooses between dropping frames and queuing them while the analyzer
     * is busy.
     */
    private final int backpressureStrategy;
    private Executor executor;
    private Analyzer analyzer;

    private ImageAnalysis(Size targetResolution, int backpressureStrategy) {
        this.targetResolution = targetResolution;
        this.backpressureStrategy = backpressureStrategy;
    }

    public Size getTargetResolution() {
        return targetResolution;
    }

    public int getBackpressureStrategy() {
        return backpressureStrategy;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        this.executor = null;
        this.analyzer = null;
    }

    /** Stand-in: the bound camera hands a frame to the analyzer on its executor; false (frame not taken) without one. */
    public boolean offer(ImageProxy frame) {
        Executor executor = this.executor;
        Analyzer analyzer = this.analyzer;
        if (executor == null || analyzer == null) return false;
        executor.execute(() -> analyzer.analyze(frame));
        return true;
    }

    public static final class Builder {
        private Size targetResolution;
        private int backpressureStrategy = STRATEGY_KEEP_ONLY_LATEST;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            this.backpressureStrategy = strategy;
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetResolution, backpressureStrategy);
        }
    }
}
