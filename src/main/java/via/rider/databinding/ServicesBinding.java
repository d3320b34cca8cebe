/*
 * View binding for a services section whose root is a RelativeLayout. bind looks up the two
 * required child views by id and throws a NullPointerException naming the first one it cannot
 * find. Only the root is retained, and getRoot returns it.
 */
package via.rider.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import maacom.saptco.R;

import via.rider.components.CustomTextView;

public final class ServicesBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootLayout;

    private ServicesBinding(@NonNull RelativeLayout rootLayout, @NonNull RecyclerView rvServices,
            @NonNull CustomTextView tvServicesTitle) {
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ServicesBinding bind(@NonNull View rootView) {
        int id;
        // A labelled block: each failed lookup breaks out with id still holding the view id that
        // was not found, and it falls through to the error path.
        missingId: {
            id = R.id.rvServices;
            RecyclerView rvServices = rootView.findViewById(id);
            if (rvServices == null) {
                break missingId;
            }

            id = R.id.tvServicesTitle;
            CustomTextView tvServicesTitle = rootView.findViewById(id);
            if (tvServicesTitle == null) {
                break missingId;
            }

            // The cast requires rootView itself to be a RelativeLayout; any other view type throws
            // ClassCastException.
            return new ServicesBinding((RelativeLayout) rootView, rvServices, tvServicesTitle);
        }
        // getResourceName gives the full resource name of the missing id for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
