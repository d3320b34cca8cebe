/*
 * Shows a flat list of help-centre rows, each wrapping one support action, contact item or legal
 * group, and sends taps to a SupportCenterListener. Every row inflates the same layout, and
 * getItemViewType only splits recycling by the type's ordinal. The view holder sets the label,
 * icon and click handler for the row's kind. For a legal group it also fills a link list that it
 * creates on first need and keeps. The list that the adapter binds is the same one it hands to the
 * sticky-header layout through getAdapterData.
 */
package via.rider.adapters.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.account.ContactSupportItem;
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLink;
import via.rider.frontend.entity.support.account.ContactSupportLegalItems;
import via.rider.model.support.SupportListItem;
import via.rider.util.ImageLoader;

/**
 * The help-centre list: custom support actions, contact items (call, email) and groups of legal links, in the order
 * given. A tap on a row goes to the listener; a legal group lists its links under its label.
 */
public class SupportCenterAdapter extends RecyclerView.Adapter<SupportCenterAdapter.SupportItemViewHolder>
        implements StickyHeaderHandler {

    /** What the help-centre screen does with a tapped row. */
    public interface SupportCenterListener {
        /**
         * Receives the action object that was captured when the tapped row was bound.
         */
        void onSupportActionClicked(@NonNull SupportAction supportAction);

        /**
         * Runs first on a contact tap, and onScrollToItem follows with the row's current position.
         */
        void onContactItemClicked(@NonNull ContactSupportItem contactSupportItem);

        /**
         * Called from a link view inside a legal group, since the group row itself has no tap
         * handler.
         */
        void onLegalLinkClicked(@NonNull ContactSupportLegalItemLink legalData);

        /** The row at this position was opened and should come into view. */
        void onScrollToItem(int itemPos);
    }

    /**
     * The caller's list is held by reference and read on every bind and count, so any change to it
     * needs the usual adapter notify calls before it shows.
     */
    private final List<SupportListItem> items;
    private final SupportCenterListener listener;

    public SupportCenterAdapter(List<SupportListItem> items, SupportCenterListener listener) {
        // A null list becomes an empty one, so getItemCount returns 0 and getAdapterData never
        // returns null.
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
    }

    /**
     * The sticky-header layout manager reads the rows through this, and because it gets the same
     * list the adapter binds, both see the same data.
     */
    @Override
    public List<?> getAdapterData() {
        return items;
    }

    /**
     * The ordinal is used only to key recycling, since all kinds share one layout. A holder goes
     * back only to rows of the same kind, so a legal holder that has built its link list is reused
     * for legal rows.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    /**
     * viewType is ignored, and attachToRoot is false because RecyclerView attaches the row view
     * itself.
     */
    @NonNull
    @Override
    public SupportItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SupportItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.support_center_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SupportItemViewHolder holder, int position) {
        // The position is passed as well, for the divider rule in bind.
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the layout's views once. linksList stays null until the holder first binds a legal
     * group with links, and is then kept for reuse.
     */
    class SupportItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final ImageView icon;
        private final View topDivider;
        private final View container;
        private final ViewGroup lineContainer;
        private LinearLayout linksList;

        SupportItemViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.tvSupportItemText);
            icon = itemView.findViewById(R.id.ivSupportItemIcon);
            topDivider = itemView.findViewById(R.id.supportItemTopDivider);
            container = itemView.findViewById(R.id.llSupportItemContainer);
            lineContainer = itemView.findViewById(R.id.supportItemLineContainer);
        }

        void bind(SupportListItem item, int position) {
            // The first row has no top divider: position 0 gives GONE, and 1 or later gives
            // VISIBLE.
            topDivider.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            // A recycled holder may still hold an earlier legal group's links. Emptying and hiding
            // them first keeps them from showing under a row of another kind or under a group with
            // no links.
            if (linksList != null) {
                linksList.removeAllViews();
                linksList.setVisibility(View.GONE);
            }
            switch (item.getType()) {
                case SUPPORT_ACTION: {
                    SupportAction action = item.getSupportAction();
                    text.setText(action.getLabel());
                    ImageLoader.loadImage(action.getIconUrl(), R.drawable.ic_support_legal_default, icon);
                    // Handlers are set on every bind because a recycled holder still carries the
                    // previous row's handler.
                    container.setOnClickListener(v -> listener.onSupportActionClicked(action));
                    break;
                }
                case CONTACT: {
                    ContactSupportItem contact = item.getContactSupportItem();
                    text.setText(contact.getLabel());
                    ImageLoader.loadImage(contact.getIconUrl(), R.drawable.ic_support_legal_default, icon);
                    container.setOnClickListener(v -> {
                        listener.onContactItemClicked(contact);
                        // The position is read at tap time, so it reflects moves made since
                        // binding. RecyclerView returns NO_POSITION (-1) while the position cannot
                        // be worked out.
                        listener.onScrollToItem(getAdapterPosition());
                    });
                    break;
                }
                case LEGAL: {
                    ContactSupportLegalItems legal = item.getLegalItems();
                    text.setText(legal.getLabel());
                    ImageLoader.loadImage(legal.getIconUrl(), R.drawable.ic_support_legal_default, icon);
                    // Clears any handler left from a recycled contact or action row, so only the
                    // group's links react to taps.
                    container.setOnClickListener(null);
                    bindLinks(legal);
                    break;
                }
            }
        }

        private void bindLinks(ContactSupportLegalItems legal) {
            // With no links, the list stays as bind left it, empty and hidden.
            if (legal.getLinks() == null || legal.getLinks().isEmpty()) {
                return;
            }
            // The list is created at most once per holder and added as the last child of the row's
            // root view, which the cast requires to be a ViewGroup.
            if (linksList == null) {
                linksList = new LinearLayout(itemView.getContext());
                linksList.setOrientation(LinearLayout.VERTICAL);
                ((ViewGroup) itemView).addView(linksList);
            }
            linksList.setVisibility(View.VISIBLE);
            // Each bind adds one new TextView per link. The old views were removed in bind, so
            // links never appear twice.
            for (ContactSupportLegalItemLink link : legal.getLinks()) {
                TextView linkView = new TextView(itemView.getContext());
                linkView.setText(link.getLabel());
                // The spacer_16 dimension is looked up for each link and used for all four sides.
                int padding = itemView.getResources().getDimensionPixelSize(R.dimen.spacer_16);
                linkView.setPadding(padding, padding, padding, padding);
                // Each lambda captures its own link, so a tap reports the link of the view that
                // was tapped.
                linkView.setOnClickListener(v -> listener.onLegalLinkClicked(link));
                linksList.addView(linkView);
            }
        }
    }
}
