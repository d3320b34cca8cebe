/*
 * Receives the new and previous horizontal and vertical scroll offsets.
 */
package via.rider.interfaces;

public interface ScrollChangeListener {
    void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
}
