/*
 * Bottom sheet callback that also receives a request to close the sheet.
 */
package via.rider.interfaces;

public interface CloseBottomSheetCallback extends BottomSheetCallback {
    void onCloseRequested();
}
