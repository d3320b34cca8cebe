/*
 * An immutable pair of resource ids: a raw animation and the still drawable shown in its place. An
 * animation id of 0 means there is no animation, so isAnimated is false and callers use
 * imageResId.
 */
package via.rider.components.styles;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;

/**
 * A proposal icon that is an animation, with the still image shown when it does not animate.
 */
public class AnimatedProposalIcon implements ProposalIcon {

    @RawRes
    private final int animationResId;

    @DrawableRes
    private final int imageResId;

    public AnimatedProposalIcon(@RawRes int animationResId, @DrawableRes int imageResId) {
        this.animationResId = animationResId;
        this.imageResId = imageResId;
    }

    /** Animates only when an animation resource is set. */
    public boolean isAnimated() {
        // Android never assigns 0 to a resource, so 0 serves as "no animation".
        return animationResId != 0;
    }

    @RawRes
    public int animationResId() {
        return animationResId;
    }

    @DrawableRes
    public int imageResId() {
        return imageResId;
    }
}
