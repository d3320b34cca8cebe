/*
 * Keeps the fragment container of the consent intro layout and offers two ways to get the binding:
 * inflating the layout or binding a view that is already inflated. Both go through the default
 * binding component.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import maacom.saptco.R;

/**
 * Binding parent of the consent intro screen (layout consent_manager_intro_activity): the container
 * of the consent intro fragment under the toolbar.
 */
public abstract class ConsentBaseBinding extends ViewDataBinding {
    @NonNull
    public final FragmentContainerView consentManagerFragment;

    protected ConsentBaseBinding(Object bindingComponent, View root, int localFieldCount,
            FragmentContainerView consentManagerFragment) {
        super(bindingComponent, root, localFieldCount);
        this.consentManagerFragment = consentManagerFragment;
    }

    @NonNull
    public static ConsentBaseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, root must be a real parent, since the layout cannot be attached
        // to null.
        return DataBindingUtil.inflate(inflater, R.layout.consent_manager_intro_activity, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ConsentBaseBinding bind(@NonNull View view) {
        // The result type comes from inference, so the view must be the root of a layout whose
        // binding extends this class.
        return DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
