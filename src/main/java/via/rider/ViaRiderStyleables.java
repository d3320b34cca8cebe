package via.rider;

import maacom.saptco.R;

/**
 * The app's custom views' attribute sets, as read with obtainStyledAttributes.
 */
public final class ViaRiderStyleables {

    /** Index 0 icon size, 1 font type, 2 text size. */
    public static final int[] KioskLogoutButton = R.styleable.KioskLogoutButton;

    private ViaRiderStyleables() {
    }
}
