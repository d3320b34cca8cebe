/*
 * Supplies the View to show as a sticky footer.
 */
package via.rider.interfaces;

import android.view.View;

public interface StickyFooterProvider {
    View getStickyFooterView();
}
