/*
 * Inflates the subclass's placeholder layout into itself from the constructor, then calls
 * onSkeletonReady. Both hooks run inside the super constructor, before the subclass's own field
 * initialisers, so overrides must not rely on subclass fields. The loading pulse fades the whole
 * view between full and 40% opacity until it is stopped.
 */
package via.rider.components.skeleton;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * A grey stand-in of a screen part shown while its data loads: the subclass's placeholder layout,
 * pulsing while the loading animation runs. The subclass names the flash animation file its
 * design uses; the pulse stands in for it.
 */
public abstract class SkeletonView extends FrameLayout {

    /**
     * Created on the first start and reused afterwards; null until then.
     */
    @Nullable
    private ObjectAnimator pulse;

    public SkeletonView(Context context) {
        this(context, null, 0);
    }

    public SkeletonView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkeletonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId is called during construction, so it must return a constant rather than read
        // subclass state.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        onSkeletonReady();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract String getLottieFileName();

    /** Called once the placeholder layout is in place, so its views can be found. */
    protected void onSkeletonReady() {
    }

    public void startLoadingAnimation() {
        if (pulse == null) {
            // One animator is created lazily and reused, so repeated starts never stack several
            // animators on the same view.
            pulse = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0.4f);
            // One fade takes 800 ms; with REVERSE, a full out-and-back cycle takes 1.6 s and
            // repeats until cancelled.
            pulse.setDuration(800);
            pulse.setRepeatMode(ValueAnimator.REVERSE);
            pulse.setRepeatCount(ValueAnimator.INFINITE);
        }
        pulse.start();
    }

    public void stopLoadingAnimation() {
        if (pulse != null) {
            pulse.cancel();
        }
        // Cancelling leaves the alpha wherever the pulse had reached, so it is set back to fully
        // opaque; this also runs when no pulse was ever started.
        setAlpha(1f);
    }
}
