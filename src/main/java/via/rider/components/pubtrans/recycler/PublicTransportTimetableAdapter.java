/*
 * The list adapter for timetable rows. setTimetable rebuilds the list from a response and keeps
 * only items with a non-empty footer. Each kept item receives the response's timezone and
 * departure message, then the whole list is redrawn. Listeners set through setListeners are passed
 * to each holder when it is created, so they need to be set before the first layout pass.
 */
package via.rider.components.pubtrans.recycler;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import maacom.saptco.R;

import via.rider.frontend.entity.ride.PublicTransportTimetableItem;
import via.rider.frontend.response.PublicTransportTimetableResponse;

public class PublicTransportTimetableAdapter extends RecyclerView.Adapter<PublicTransportItemViewHolder> {

    private ItemClickListener itemClickListener;
    private LineSelectListener lineSelectListener;
    private ArrayList<PublicTransportTimetableItem> items;
    private String timeZone;

    @Override
    public void onBindViewHolder(@NonNull PublicTransportItemViewHolder holder, int position) {
        // The item's list position is passed along so row clicks can report it.
        holder.bind(items.get(position), timeZone, position);
    }

    @NonNull
    @Override
    public PublicTransportItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.view_public_transport_list_item, parent, false);
        return new PublicTransportItemViewHolder(itemView, itemClickListener, lineSelectListener);
    }

    public void setListeners(ItemClickListener itemClickListener,
                             LineSelectListener lineSelectListener) {
        this.itemClickListener = itemClickListener;
        this.lineSelectListener = lineSelectListener;
    }

    /**
     * The response must be non-null. The item list is rebuilt on every call, so stale rows never
     * survive.
     */
    public void setTimetable(PublicTransportTimetableResponse response) {
        timeZone = response.getTimezone();
        items = new ArrayList<>();

        ArrayList<PublicTransportTimetableItem> responseItems = response.getItems();

        if (responseItems != null && responseItems.size() > 0) {

            for (PublicTransportTimetableItem item : responseItems) {

                // Items with an empty or null footer are dropped, which moves the positions of
                // later rows. From three items where the second has no footer, two rows remain,
                // and the third item shows at position 1.
                if (!TextUtils.isEmpty(item.getFooter())) {

                    item.setTimeZone(timeZone);

                    item.setDepartureMessage(response.getDepartureMessage());
                    items.add(item);
                }
            }
        }
        // A full refresh, since the new list may share no rows with the old one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns zero before the first setTimetable call, while the list is still null.
        return items != null ? items.size() : 0;
    }

    public interface ItemClickListener {
        void onItemClick(PublicTransportTimetableItem item, int position);
    }

    public interface LineSelectListener {
        void onLineSelected(PublicTransportTimetableItem item);
    }
}
