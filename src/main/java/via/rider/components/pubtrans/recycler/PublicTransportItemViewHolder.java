/*
 * One row of the departure list. bind writes a badge, a time text and a header title, then reads a
 * configuration flag that decides how the row responds to taps. With line details enabled, tapping
 * the whole row stores the row position on the item and sends it to the line-select listener.
 * Otherwise the row shows either a select button, which reports the item and position to the
 * item-click listener, or an unavailable text. Both listeners are fixed when the holder is
 * created.
 */
package via.rider.components.pubtrans.recycler;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import maacom.saptco.R;

import via.rider.activities.multileg.MultiLegTextUtilsKt;
import via.rider.components.CustomTextView;
import via.rider.components.pubtrans.utils.TransportBadgeUtils;
import via.rider.frontend.entity.ride.PublicTransportTimetableItem;
import via.rider.repository.repository.RepositoriesContainer;
import via.statemachine.utils.ObjectUtils;

class PublicTransportItemViewHolder extends RecyclerView.ViewHolder {
    private final ViewGroup container;
    private final TextView timeView;
    private final Button selectButton;
    private final TextView unavailableText;
    private final ImageView arrowImage;
    private CustomTextView titleView;
    /**
     * Captured at construction. The adapter's setListeners therefore has to run before rows are
     * created, or these stay null for the life of the holder.
     */
    private final PublicTransportTimetableAdapter.ItemClickListener itemClickListener;
    private final PublicTransportTimetableAdapter.LineSelectListener lineDetailsListener;
    /**
     * Replaced on every bind. The click handlers read this field, so a tap always reports the item
     * currently shown in this row.
     */
    private PublicTransportTimetableItem item;

    PublicTransportItemViewHolder(@NonNull View itemView,
                                  PublicTransportTimetableAdapter.ItemClickListener itemClickListener,
                                  PublicTransportTimetableAdapter.LineSelectListener lineDetailsListener) {
        super(itemView);
        container = itemView.findViewById(R.id.llPublicTransportItemMain);
        timeView = itemView.findViewById(R.id.timeTextView);
        selectButton = itemView.findViewById(R.id.btnSelect);
        unavailableText = itemView.findViewById(R.id.tvSelectUnavailable);
        arrowImage = itemView.findViewById(R.id.arrow_image_view);
        titleView = itemView.findViewById(R.id.title);
        this.itemClickListener = itemClickListener;
        this.lineDetailsListener = lineDetailsListener;
    }

    private void onDetailsClick(int position, View view) {
        // The item receives its list position before it is passed on, so the listener knows which
        // row was opened.
        item.setLinePosition(position);
        lineDetailsListener.onLineSelected(item);
    }

    private void onSelectClick(int position, View view) {
        itemClickListener.onItemClick(item, position);
    }

    void bind(PublicTransportTimetableItem item, String timezone, int position) {
        this.item = item;
        String footer = item.getFooter();

        TransportBadgeUtils.bindBadge(footer, container, item);

        final String timeText;
        // Real-time departures get the live style and a time relative to the start. Scheduled ones
        // get the default style and a formatted departure time. The style is set on both paths so
        // a recycled row does not keep the previous row's look.
        if (item.isRealTime()) {
            MultiLegTextUtilsKt.applyLiveStyle(timeView);
            timeText = MultiLegTextUtilsKt.formatRelativeDuration(item.getFromTimestamp(), timezone);
        } else {
            MultiLegTextUtilsKt.applyDefaultStyle(timeView);
            timeText = MultiLegTextUtilsKt.formatItemTime(item, timezone);
        }

        timeView.setText(timeText);

        String header = item.getHeader();

        // Read from the configuration on every bind, with false as the fallback value when it
        // cannot be resolved.
        final boolean shouldShowLineDetailsModal = ObjectUtils.resolveOrElse(() -> RepositoriesContainer.getInstance().getRiderConfigurationRepository().getAppConfigurationMap().shouldShowPublicTransportLineDetails(), false);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(header);

        if (shouldShowLineDetailsModal) {
            container.setOnClickListener(view -> onDetailsClick(position, view));
            selectButton.setVisibility(View.GONE);
            unavailableText.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
        } else {

            arrowImage.setVisibility(View.GONE);

            boolean showSelectButton = item.isShowSelectButton();
            if (showSelectButton) {

                selectButton.setOnClickListener(view -> onSelectClick(position, view));

                // The TalkBack description combines the header, the displayed time and the footer,
                // so the button is announced with the line it selects.
                selectButton.setContentDescription(selectButton.getContext()
                        .getString(R.string.talkback_select_line_from_timetable, header,
                                timeText, footer));

                selectButton.setText(item.getSelectButtonText());
            } else {
                unavailableText.setText(item.getSelectButtonHideText());
            }

            // Visibility is set on every bind so a recycled row never shows both the button and
            // the unavailable text.
            selectButton.setVisibility(showSelectButton ? View.VISIBLE : View.GONE);
            unavailableText.setVisibility(showSelectButton ? View.GONE : View.VISIBLE);
        }
    }

}
