/*
 * Wraps one consent option row. inflate builds the row, and bind looks up its two views by id. A
 * missing view makes bind throw with that id's name instead of returning a binding that holds a
 * null view.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import maacom.saptco.R;

import via.rider.components.CustomTextView;

/**
 * Plain view binding of one option row (layout consent_option): its label and the button that
 * runs it.
 */
public final class ConsentOptionBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    public final RelativeLayout optionButton;
    @NonNull
    public final CustomTextView optionText;

    private ConsentOptionBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout optionButton,
            @NonNull CustomTextView optionText) {
        this.rootView = rootView;
        this.optionButton = optionButton;
        this.optionText = optionText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConsentOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false and added by hand, so the root passed to bind is
        // always the row itself, not the parent.
        View root = inflater.inflate(R.layout.consent_option, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConsentOptionBinding bind(@NonNull View rootView) {
        int id;
        // A labelled block: a missing view breaks out with id holding the one not found, and only
        // a complete lookup returns.
        missingId: {
            id = R.id.optionButton;
            RelativeLayout optionButton = rootView.findViewById(id);
            if (optionButton == null) {
                break missingId;
            }

            id = R.id.optionText;
            CustomTextView optionText = rootView.findViewById(id);
            if (optionText == null) {
                break missingId;
            }

            // rootView is cast to RelativeLayout, so a root of any other type throws
            // ClassCastException here.
            return new ConsentOptionBinding((RelativeLayout) rootView, optionButton, optionText);
        }
        // getResourceName gives the full package:type/entry name of the missing id for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
