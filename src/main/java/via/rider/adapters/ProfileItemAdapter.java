/*
 * Renders ProfileItem rows from the adapter's own copy of the list, which setItems and clearItems
 * refill in place before a full rebind. Each bind takes the title from the persona's type, or the
 * new-profile title when the persona has no id. The email and payment lines are hidden when
 * missing. The arrow's visibility is fixed at construction for every row, and a tap passes the
 * bound item to the listener when there is one.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.model.ProfileItem;
import via.rider.util.ProfileUtils;

/**
 * Lists the rider's profiles (personal, business ...): each row shows the profile kind, its email and its payment method; a tap hands the
 * profile to the listener (one without an id is a new profile, shown as such). With showArrow the rows carry an arrow, as rows that open the profile do.
 */
public class ProfileItemAdapter extends RecyclerView.Adapter<ProfileItemAdapter.ProfileItemViewHolder> {

    public interface ProfileItemClickListener {
        void onProfileItemClick(ProfileItem profileItem);
    }

    private final Context context;
    private final List<ProfileItem> items;
    private final boolean showArrow;
    private final ProfileItemClickListener listener;

    public ProfileItemAdapter(Context context, List<ProfileItem> items, boolean showArrow, ProfileItemClickListener listener) {
        this.context = context;
        // A copy, so setItems can clear and refill it without touching the caller's list; null
        // starts empty.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        this.showArrow = showArrow;
        this.listener = listener;
    }

    /**
     * Null empties the list, the same as clearItems.
     */
    public void setItems(List<ProfileItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ProfileItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProfileItemViewHolder(LayoutInflater.from(context).inflate(R.layout.profile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProfileItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ProfileItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final TextView email;
        private final TextView paymentMethod;
        private final View arrow;

        ProfileItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tvProfileName);
            email = itemView.findViewById(R.id.tvProfileEmail);
            paymentMethod = itemView.findViewById(R.id.tvProfilePaymentMethod);
            arrow = itemView.findViewById(R.id.ivProfileArrow);
        }

        void bind(ProfileItem profileItem) {
            PersonaInfo persona = profileItem.getPersonaInfo();
            // A missing persona or persona type gives an empty title; with a type but no id the
            // new-profile string is used, otherwise the type's own text id.
            name.setText(persona == null || persona.getPersonaType() == null ? "" : context.getString(
                    persona.getPersonaId() == null ? R.string.profile_new_title : persona.getPersonaType().getTextId()));
            String mail = persona == null ? null : persona.getEmail();
            email.setText(mail);
            // No email hides the line, so rows without one are shorter.
            email.setVisibility(TextUtils.isEmpty(mail) ? View.GONE : View.VISIBLE);
            // The text is set even when the details are null; the line is then hidden, so that
            // text is not seen.
            paymentMethod.setText(ProfileUtils.getPaymentMethodDisplayName(profileItem.getPaymentMethodDetails()));
            paymentMethod.setVisibility(profileItem.getPaymentMethodDetails() == null ? View.GONE : View.VISIBLE);
            arrow.setVisibility(showArrow ? View.VISIBLE : View.GONE);
            // A null listener makes taps do nothing; otherwise the listener receives the item
            // bound at this time.
            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onProfileItemClick(profileItem);
                }
            });
        }
    }
}
