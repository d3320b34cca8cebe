/*
 * View binding for a toolbar layout whose root view is itself the Toolbar. bind casts the given
 * view to Toolbar and looks up the button and the title by id beneath it. If either is absent it
 * throws a NullPointerException naming the missing id, so a caller receives a binding only when
 * both views exist. getRoot returns the Toolbar passed in.
 */
package via.rider.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import maacom.saptco.R;

import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;

public final class ToolbarBinding implements ViewBinding {

    @NonNull
    private final Toolbar rootView;

    private ToolbarBinding(@NonNull Toolbar rootView, @NonNull Toolbar toolbar,
            @NonNull CustomButton toolbarButton, @NonNull CustomTextView toolbarTitle) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this labelled block with id still holding the id that
        // failed. The code after the block turns that id into a resource name.
        missingId: {
            // The cast throws ClassCastException when the root view is not a Toolbar.
            Toolbar toolbar = (Toolbar) rootView;

            id = R.id.toolbar_button;
            CustomButton toolbarButton = rootView.findViewById(id);
            if (toolbarButton == null) {
                break missingId;
            }

            id = R.id.toolbar_title;
            CustomTextView toolbarTitle = rootView.findViewById(id);
            if (toolbarTitle == null) {
                break missingId;
            }

            return new ToolbarBinding(toolbar, toolbar, toolbarButton, toolbarTitle);
        }
        // getResourceName returns the full package:type/entry name, so the message identifies
        // exactly which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
