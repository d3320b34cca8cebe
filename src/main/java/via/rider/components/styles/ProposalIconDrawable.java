/*
 * Holds one drawable resource id, fixed at construction, which callers read through resourceId to
 * show the proposal.
 */
package via.rider.components.styles;

import androidx.annotation.DrawableRes;

/**
 * A proposal icon that is a plain drawable.
 */
public class ProposalIconDrawable implements ProposalIcon {

    @DrawableRes
    private final int resId;

    public ProposalIconDrawable(@DrawableRes int resId) {
        this.resId = resId;
    }

    @DrawableRes
    public int resourceId() {
        return resId;
    }
}
