/*
 * Receives a selected Date, the view it came from and a flag.
 */
package via.rider.interfaces;

import android.view.View;

import java.util.Date;

public interface DateSelectionListener {
    void onDateSelected(View view, Date date, boolean z);
}
