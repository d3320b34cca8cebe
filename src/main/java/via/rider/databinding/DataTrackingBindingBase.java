/*
 * Keeps four views of the consent types screen as final public fields. It offers three static ways
 * to get the binding, all through the default binding component: two inflate the layout and one
 * binds a view that is already inflated.
 */
package via.rider.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import maacom.saptco.R;

import via.rider.components.CustomTextView;

/**
 * Binding parent of the consent types screen (layout activity_consent_types): the container the
 * consent rows go in, the privacy policy link, the save button and the shade under the toolbar.
 */
public abstract class DataTrackingBindingBase extends ViewDataBinding {
    @NonNull
    public final LinearLayout dataTrackingContainer;
    @NonNull
    public final TextView privacyPolicyLink;
    @NonNull
    public final CustomTextView saveDataTrackingSettings;
    @NonNull
    public final View toolbarShade;

    protected DataTrackingBindingBase(Object bindingComponent, View root, int localFieldCount,
            LinearLayout dataTrackingContainer, TextView privacyPolicyLink,
            CustomTextView saveDataTrackingSettings, View toolbarShade) {
        super(bindingComponent, root, localFieldCount);
        this.dataTrackingContainer = dataTrackingContainer;
        this.privacyPolicyLink = privacyPolicyLink;
        this.saveDataTrackingSettings = saveDataTrackingSettings;
        this.toolbarShade = toolbarShade;
    }

    @NonNull
    public static DataTrackingBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated layout is added to root, so root must then not be
        // null.
        return DataBindingUtil.inflate(inflater, R.layout.activity_consent_types, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DataTrackingBindingBase inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from one and stays detached until
        // the caller adds it.
        return DataBindingUtil.inflate(inflater, R.layout.activity_consent_types, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static DataTrackingBindingBase bind(@NonNull View view) {
        // The result type comes from inference, so the view must be the root of a layout whose
        // binding extends this class.
        return DataBindingUtil.bind(view, DataBindingUtil.getDefaultComponent());
    }
}
