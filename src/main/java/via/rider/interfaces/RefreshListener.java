/*
 * Lets callers set a refreshing state and receive onRefresh calls.
 */
package via.rider.interfaces;

public interface RefreshListener {
    void setRefreshing(boolean refreshing);

    void onRefresh();
}
