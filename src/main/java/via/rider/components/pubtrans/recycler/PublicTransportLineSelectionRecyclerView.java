/*
 * A vertical list that creates its own LinearLayoutManager and timetable adapter when constructed,
 * then passes listeners and timetable data on to that adapter. setListeners does nothing if there
 * is no adapter, while setItems installs one first if it is missing. Both methods cast the adapter
 * to the timetable adapter type.
 */
package via.rider.components.pubtrans.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.frontend.response.PublicTransportTimetableResponse;

public class PublicTransportLineSelectionRecyclerView extends RecyclerView {
    public PublicTransportLineSelectionRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupAdapter();
    }

    private void setupAdapter() {
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(new PublicTransportTimetableAdapter());
    }

    public void setListeners(PublicTransportTimetableAdapter.ItemClickListener listener,
                             PublicTransportTimetableAdapter.LineSelectListener lineSelectListener) {
        PublicTransportTimetableAdapter adapter = (PublicTransportTimetableAdapter) getAdapter();

        if (adapter != null) {
            // Listeners reach only rows created after this call, because each row holder copies
            // them when it is constructed.
            adapter.setListeners(listener, lineSelectListener);
        }
    }

    public void setItems(PublicTransportTimetableResponse value) {
        if (getAdapter() == null) {
            setupAdapter();
        }

        ((PublicTransportTimetableAdapter) getAdapter()).setTimetable(value);
    }
}
